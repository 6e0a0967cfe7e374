// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying in the world. */
public class ItemEntity extends Entity {
    /** Ticks lived; an item despawns at 6000 unless its lifetime is unlimited. */
    private int age;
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
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    public ItemStack m_32055_() { return item; }

    /** setUnlimitedLifetime */
    public void m_149678_() { this.age = -32768; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (age != -32768) age++;
        if (item.m_41619_() || age >= 6000) m_146870_();
    }
}
