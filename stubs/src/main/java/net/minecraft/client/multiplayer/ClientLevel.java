// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/** The client's copy of a level: what the server sends, plus the sky's flash and darkness. */
public class ClientLevel extends Level {
    private int skyFlashTime;

    public ClientLevel(ResourceKey<Level> dimension, int minY, int height) {
        super(dimension, true, minY, height);
    }

    public int m_104819_() {
        return skyFlashTime;
    }

    public void m_6580_(int ticks) {
        this.skyFlashTime = ticks;
    }

    /** Sky brightness from the time of day: 1.0 at noon down to 0.2 at night. */
    public float m_104805_(float partialTick) {
        double dayFraction = ((m_46468_() % 24000L) + partialTick) / 24000.0;
        double sun = Math.cos((dayFraction - 0.25) * Math.PI * 2.0);
        float bright = Mth.m_14036_((float) (sun * 2.0 + 0.5), 0.0F, 1.0F);
        return bright * 0.8F + 0.2F;
    }
}
