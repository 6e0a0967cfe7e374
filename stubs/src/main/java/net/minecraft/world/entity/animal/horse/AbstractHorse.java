// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Horses eat wheat, apples and hay. */
public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        // Only three items count here; Minecraft's horses also take sugar, golden carrots and
        // golden apples.
        return stack.m_150930_(Items.f_42405_) || stack.m_150930_(Items.f_42410_) || stack.m_150930_(Items.f_42129_);
    }
}
