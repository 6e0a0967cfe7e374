// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

/** A player attacks an entity; canceling stops the attack. */
@Cancelable
public class AttackEntityEvent extends PlayerEvent {
    /**
     * The target is dropped, while Forge's event returns it from getTarget.
     */
    public AttackEntityEvent(Player player, Entity target) {
        super(player);
    }
}
