// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** An item stack lying in the world: it falls onto the block below and a player who touches it picks it up. */
public class ItemEntity extends Entity {
    /** Ticks lived; an item despawns at 6000 unless its lifetime is unlimited. */
    private int age;
    private int pickupDelay;
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    @Override protected void m_8097_() {}
    /**
     * Nothing is saved or loaded here; Minecraft stores the stack, the age and the pickup delay.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    public ItemStack m_32055_() { return item; }

    /** setUnlimitedLifetime */
    public void m_149678_() { this.age = -32768; }

    /** setPickUpDelay */
    public void m_32010_(int ticks) { this.pickupDelay = ticks; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        fall();
        if (age != -32768) age++;
        Level level = m_9236_();
        if (!level.f_46443_ && pickupDelay == 0) {
            AABB box = m_20191_();
            for (Player player : level.m_6907_()) {
                AABB reach = player.m_20191_().m_82377_(1.0, 0.5, 1.0);
                if (!player.m_5833_() && player.m_6084_() && reach.m_82381_(box)) m_6123_(player);
                if (item.m_41619_()) break;
            }
        }
        if (item.m_41619_() || age >= 6000) m_146870_();
    }

    /** Straight down under gravity until it rests on the collision top of the block below. */
    private void fall() {
        if (m_20068_()) return;
        double dy = (m_20184_().f_82480_ - 0.04) * 0.98;
        double y = m_20186_(), to = y + dy;
        BlockPos at = BlockPos.m_274561_(m_20185_(), y, m_20189_());
        for (BlockPos pos = at; pos.m_123342_() >= Math.floor(to) - 1 && pos.m_123342_() >= m_9236_().m_141937_(); pos = pos.m_7495_()) {
            var shape = m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos);
            if (shape.m_83281_()) continue;
            double top = pos.m_123342_() + shape.m_83297_(net.minecraft.core.Direction.Axis.Y);
            if (top <= y + 1.0E-7 && top >= to) {
                m_6034_(m_20185_(), top, m_20189_());
                m_20334_(0, 0, 0);
                m_6853_(true);
                return;
            }
            if (top <= y + 1.0E-7) break;
        }
        // Only vertical movement is applied and horizontal velocity is never used, unlike
        // Minecraft, which also moves items sideways with friction and merges nearby stacks.
        m_6034_(m_20185_(), to, m_20189_());
        m_20334_(0, dy, 0);
        m_6853_(false);
    }

    /** playerTouch: as much of the stack as fits goes into the player's inventory. */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay != 0 || item.m_41619_()) return;
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) m_146870_();
    }
}
