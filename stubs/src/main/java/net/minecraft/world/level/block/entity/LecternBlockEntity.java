// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A lectern's book. */
public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.f_41583_;

    public LecternBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.LECTERN, pos, state);
    }

    /** setBook */
    public void m_59536_(ItemStack stack) {
        this.book = stack == null ? ItemStack.f_41583_ : stack;
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only the book is saved here; the game's lectern also saves and loads the open page under
        // "Page".
        CompoundTag entry = BaseContainerBlockEntity.saveStack(book);
        if (entry != null) tag.m_128365_("Book", entry);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        book = tag.m_128441_("Book") ? BaseContainerBlockEntity.loadStack(tag.m_128469_("Book")) : ItemStack.f_41583_;
    }
}
