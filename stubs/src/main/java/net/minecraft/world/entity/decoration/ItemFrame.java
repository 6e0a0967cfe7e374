// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A frame on a wall holding one item. */
public class ItemFrame extends HangingEntity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemFrame(Level level, BlockPos pos, Direction facing) {
        super(EntityType.ITEM_FRAME, level, pos, facing);
    }

    public ItemStack item() { return item; }

    /** setItem: a copy of one item of the stack goes in. */
    public void m_31789_(ItemStack stack, boolean update) {
        ItemStack one = stack.m_41777_();
        if (!one.m_41619_()) one.m_41764_(1);
        this.item = one;
    }
}
