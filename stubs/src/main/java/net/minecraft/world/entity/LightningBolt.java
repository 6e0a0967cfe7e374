// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** A lightning strike; it lasts a few ticks and then goes. */
public class LightningBolt extends Entity {
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    /** setVisualOnly: a visual-only bolt sets no fire. */
    public void m_20874_(boolean visualOnly) {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only counts down here; Minecraft's bolt also sets fire and hurts entities.
        if (--life < 0) m_146870_();
    }
}
