// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** A block entity with numbered item slots and an optional custom name. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;
    @Nullable
    private Component name;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    /** setCustomName */
    public void m_58638_(@Nullable Component name) { this.name = name; }

    @Override
    public int m_6643_() { return items.length; }

    @Override
    public ItemStack m_8020_(int slot) {
        // An out-of-range slot gives the empty stack here, whereas Minecraft's containers throw
        // IndexOutOfBoundsException.
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // A bad slot is ignored and null becomes empty. Minecraft's containers throw on a bad slot
        // and cut the count to the container's stack limit.
        if (slot < 0 || slot >= items.length) return;
        items[slot] = stack == null ? ItemStack.f_41583_ : stack;
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // No lock code is written or read here, unlike Minecraft's container, which keeps it under
        // Lock.
        if (name != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(name));
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            ItemStack stack = items[slot];
            CompoundTag entry = saveStack(stack);
            if (entry == null) continue;
            entry.m_128344_("Slot", (byte) slot);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("CustomName")) name = SignText.fromJson(tag.m_128461_("CustomName"));
        Arrays.fill(items, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = (CompoundTag) list.get(i);
            int slot = entry.m_128445_("Slot") & 255;
            ItemStack stack = loadStack(entry);
            if (slot >= items.length || stack.m_41619_()) continue;
            items[slot] = stack;
        }
    }

    /** An item stack as NBT (id, Count, tag); null for an empty or unregistered stack. */
    @Nullable
    static CompoundTag saveStack(ItemStack stack) {
        ResourceLocation id = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return null;
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", id.toString());
        entry.m_128344_("Count", (byte) stack.m_41613_());
        if (stack.m_41783_() != null) entry.m_128365_("tag", stack.m_41783_().m_6426_());
        return entry;
    }

    /** The stack saveStack wrote; empty for an unknown item. */
    static ItemStack loadStack(CompoundTag entry) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.m_128461_("id")));
        if (item == null || entry.m_128445_("Count") <= 0) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, entry.m_128445_("Count"));
        if (entry.m_128441_("tag")) stack.m_41751_(entry.m_128469_("tag").m_6426_());
        return stack;
    }
}
