// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The player's 36 main slots (0-8 the hotbar), 4 armour slots and the offhand slot. */
public class Inventory implements Container {
    /** items */
    public final List<ItemStack> f_35974_ = empty(36);
    /** armor */
    public final List<ItemStack> f_35975_ = empty(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = empty(1);
    /** selected hotbar slot */
    public int f_35977_;
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static List<ItemStack> empty(int size) {
        ItemStack[] slots = new ItemStack[size];
        Arrays.fill(slots, ItemStack.f_41583_);
        return Arrays.asList(slots);
    }

    /** getSelected */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** add: merges into matching stacks, then free main slots; the stack shrinks by what went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Merging looks only at the main slots, in index order; Minecraft tries the selected
        // hotbar slot and the offhand first.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                int room = Math.min(slot.m_41741_(), 64) - slot.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    slot.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int moved = Math.min(stack.m_41741_(), stack.m_41613_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(moved);
                f_35974_.set(i, put);
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }

    /** contains: any slot holding the same item. */
    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> part : List.of(f_35974_, f_35975_, f_35976_)) {
            for (ItemStack slot : part) {
                // Only the item is compared, not its tag, unlike Minecraft's contains, which also
                // needs the tags to match.
                if (!slot.m_41619_() && slot.m_150930_(stack.m_41720_())) return true;
            }
        }
        return false;
    }

    private List<ItemStack> part(int[] slot) {
        if (slot[0] < f_35974_.size()) return f_35974_;
        slot[0] -= f_35974_.size();
        if (slot[0] < f_35975_.size()) return f_35975_;
        slot[0] -= f_35975_.size();
        return slot[0] < f_35976_.size() ? f_35976_ : null;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public ItemStack m_8020_(int index) {
        int[] slot = {index};
        List<ItemStack> part = index < 0 ? null : part(slot);
        return part == null ? ItemStack.f_41583_ : part.get(slot[0]);
    }

    @Override
    public void m_6836_(int index, ItemStack stack) {
        int[] slot = {index};
        List<ItemStack> part = index < 0 ? null : part(slot);
        if (part != null) part.set(slot[0], stack);
    }

    /**
     * setChanged does nothing here; Minecraft counts the changes.
     */
    @Override
    public void m_6596_() {
    }

    /** tick: every stack's inventoryTick, the selected hotbar slot marked. */
    public void m_36068_() {
        for (List<ItemStack> part : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < part.size(); i++) {
                ItemStack stack = part.get(i);
                if (!stack.m_41619_()) stack.m_41666_(f_35978_.m_9236_(), f_35978_, i, part == f_35974_ && f_35977_ == i);
            }
        }
    }
}
