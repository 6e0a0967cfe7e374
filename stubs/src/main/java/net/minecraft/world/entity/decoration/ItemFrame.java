// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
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

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ResourceLocation id = item.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(item.m_41720_());
        if (id == null) return;
        // Only the item id goes in, as a string, and the count is dropped; Minecraft saves the
        // whole stack as a compound, along with rotation and drop chance.
        tag.m_128359_("Item", id.toString());
        if (item.m_41783_() != null) tag.m_128365_("ItemTag", item.m_41783_().m_6426_());
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (!tag.m_128441_("Item")) return;
        item = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(tag.m_128461_("Item"))), 1);
        if (tag.m_128441_("ItemTag")) item.m_41751_(tag.m_128469_("ItemTag"));
    }

    /** setItem: a copy of one item of the stack goes in. */
    public void m_31789_(ItemStack stack, boolean update) {
        ItemStack one = stack.m_41777_();
        if (!one.m_41619_()) one.m_41764_(1);
        this.item = one;
    }

    /** A player's hit: the item it holds drops where it hangs, and it holds nothing; false when it was empty. */
    public boolean dropItem() {
        if (item.m_41619_()) return false;
        m_9236_().m_7967_(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), item));
        item = ItemStack.f_41583_;
        return true;
    }
}
