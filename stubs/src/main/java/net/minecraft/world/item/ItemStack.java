// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.item;

import java.util.Objects;

import javax.annotation.Nullable;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraft.world.level.block.Block;

/** A count of one item with an optional tag. */
public final class ItemStack {
    /** The item of an empty stack. */
    private static final Item AIR = new Item(new Item.Properties());
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(AIR, 0);

    private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item == null ? AIR : item;
        this.count = count;
    }

    /** A stack of a block's item; empty when the block has no item. */
    public ItemStack(Block block) {
        this(Item.byBlock(block), 1);
    }

    public Item m_41720_() { return m_41619_() ? AIR : item; }
    public boolean m_41619_() { return this == f_41583_ || item == AIR || count <= 0; }
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int amount) { m_41764_(count + amount); }
    public void m_41774_(int amount) { m_41769_(-amount); }
    public int m_41741_() { return item.m_41459_(); }
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    // ---- use

    /** use: in the air. */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** finishUsingItem: the item's end of a use over time (food eaten); the stack left. */
    public ItemStack m_41671_(Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    /** getUseDuration */
    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    /** inventoryTick */
    public void m_41666_(Level level, Entity holder, int slot, boolean selected) {
        if (!m_41619_()) item.m_6883_(this, level, holder, slot, selected);
    }

    /**
     * useOn: on a block. On the server, as Forge does it, the blocks the item sets are held back until
     * BlockEvent.EntityPlaceEvent has passed; a canceled event puts them and the stack back.
     */
    public InteractionResult m_41661_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) return m_41720_().m_6225_(context);
        int size = count;
        CompoundTag before = tag == null ? null : tag.m_6426_();
        level.startCapture();
        InteractionResult result;
        List<Level.Snapshot> snapshots;
        try {
            result = m_41720_().m_6225_(context);
        } finally {
            snapshots = level.endCapture();
        }
        if (!result.m_19077_() || snapshots.isEmpty()) return result;
        Level.Snapshot first = snapshots.get(0);
        Player player = context.m_43723_();
        // Forge posts a single EntityPlaceEvent only when one block was set, and an
        // EntityMultiPlaceEvent covering every snapshot when several were. This stub always posts
        // the single event, and only for the first snapshot's block.
        if (player != null && MinecraftForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(level, first.pos(), level.m_8055_(first.pos()), player))) {
            for (int i = snapshots.size() - 1; i >= 0; i--) {
                level.m_7731_(snapshots.get(i).pos(), snapshots.get(i).replaced(), 2 | 16);
            }
            count = size;
            tag = before;
            return InteractionResult.FAIL;
        }
        for (Level.Snapshot snap : snapshots) {
            BlockState now = level.m_8055_(snap.pos());
            now.m_60696_(level, snap.pos(), snap.replaced(), false);
            level.m_46604_(snap.pos(), snap.replaced(), now, snap.flags(), 512);
        }
        // When the use succeeds, Minecraft awards the player the item-used statistic. This stub
        // awards none.
        return result;
    }

    // ---- tag
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128431_().isEmpty(); }
    @Nullable public CompoundTag m_41783_() { return tag; }
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** getOrCreateTagElement: the named compound inside the tag, made when missing. */
    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!root.m_128441_(key)) root.m_128365_(key, new CompoundTag());
        return root.m_128469_(key);
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
