// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** A living entity is about to die; canceling keeps it alive. */
@Cancelable
public class LivingDeathEvent extends LivingEvent {
    /**
     * The source is dropped, while Forge's event returns it from getSource.
     */
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
    }
}
