// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The client's copy of a level: its chunks start as the server's and follow its block updates
 * (see Level); its clock and weather follow the server's; plus the sky's flash.
 */
public class ClientLevel extends Level {
    private int skyFlashTime;

    public ClientLevel(Level server) {
        super(server.m_46472_(), true, server.m_141937_(), server.m_151558_() - server.m_141937_());
        setRegistryAccess(server.m_9598_());
        gameTime = server.m_46467_();
        dayTime = server.m_46468_();
    }

    public int m_104819_() {
        return skyFlashTime;
    }

    public void m_6580_(int ticks) {
        this.skyFlashTime = ticks;
    }

    /** One client tick: the time and weather the server sends, the flash fading, a lightning bolt flashing the sky. */
    public void standInTick(Level server) {
        gameTime = server.m_46467_();
        dayTime = server.m_46468_();
        setWeather(server.m_46471_(), server.m_46470_());
        if (skyFlashTime > 0) skyFlashTime--;
        for (Entity entity : server.entities()) {
            if (entity instanceof LightningBolt && !entity.m_213877_()) skyFlashTime = 2;
        }
    }

    /** A chunk the server resent: its blocks replace this copy's. */
    public void standInReplaceChunk(LevelChunk from) {
        int x0 = from.m_7697_().m_45604_(), z0 = from.m_7697_().m_45605_();
        for (int y = m_141937_(); y < m_151558_(); y++) {
            for (int i = 0; i < 256; i++) {
                BlockPos pos = new BlockPos(x0 + (i & 15), y, z0 + (i >> 4));
                BlockState state = from.m_8055_(pos);
                if (m_8055_(pos) != state) setBlock(pos, state, 19, 0);
            }
        }
    }

    /** Sky brightness from the time of day: 1.0 at noon down to 0.2 at night. */
    public float m_104805_(float partialTick) {
        double dayFraction = ((m_46468_() % 24000L) + partialTick) / 24000.0;
        double sun = Math.cos((dayFraction - 0.25) * Math.PI * 2.0);
        float bright = Mth.m_14036_((float) (sun * 2.0 + 0.5), 0.0F, 1.0F);
        // Rain and thunder do not darken the sky here; Minecraft scales the brightness down by
        // five sixteenths of each level before this last step.
        return bright * 0.8F + 0.2F;
    }
}
