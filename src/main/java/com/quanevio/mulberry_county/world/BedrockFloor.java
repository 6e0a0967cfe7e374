package com.quanevio.mulberry_county.world;

import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.story.encounter.FinalArea;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Turns the dirt and grass below y=5 of The Flat into bedrock for active plots.
 *
 * <p>Two jobs:
 * <ul>
 *   <li><b>Activation:</b> the loaded chunks around a position are converted
 *       and resent to the players watching them.</li>
 *   <li><b>Chunk loading:</b> {@link ChunkEvent.Load} converts chunks of an
 *       active plot as they load.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class BedrockFloor {

    /** Plots whose floor conversion is active. */
    private static final Set<Integer> ACTIVE_PLOTS = ConcurrentHashMap.newKeySet();

    private BedrockFloor() { }

    /**
     * Seal the plot's floor: convert the loaded chunks around {@code around}
     * and mark the plot so chunks loaded later convert too.
     */
    public static void activate(ServerLevel level, int plot, BlockPos around, int radiusChunks) {
        // The plot is marked first, so chunks that load during the sweep also convert through
        // onChunkLoad.
        ACTIVE_PLOTS.add(plot);
        ChunkPos center = new ChunkPos(around);
        // A radius r sweeps (2r+1)² chunk positions, so r = 2 covers 25 chunks.
        for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
            for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(
                        center.f_45578_ + dx, center.f_45579_ + dz);
                // Null chunks are skipped. Chunks belonging to another plot are left alone, even
                // inside the radius.
                if (chunk == null || plotOf(chunk.m_7697_()) != plot) continue;
                // Only chunks where a block changed are rebuilt and resent.
                if (convert(chunk)) {
                    // Resend only changed chunks, and only to the players watching them.
                    ClientboundLevelChunkWithLightPacket packet =
                            new ClientboundLevelChunkWithLightPacket(chunk, level.m_5518_(), null, null);
                    for (ServerPlayer watcher : level.m_7726_().f_8325_.m_183262_(chunk.m_7697_(), false)) {
                        watcher.f_8906_.m_9829_(packet);
                    }
                }
            }
        }
    }

    /**
     * Stops converting chunks of the plot as they load; already converted
     * chunks stay as they are.
     */
    public static void deactivate(int plot) {
        ACTIVE_PLOTS.remove(plot);
    }

    public static boolean isActive(int plot) {
        return ACTIVE_PLOTS.contains(plot);
    }

    /** Active plots belong to the running server and end with it. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ACTIVE_PLOTS.clear();
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // This is a cheap exit while no plot is active, since the handler runs on every chunk
        // load.
        if (ACTIVE_PLOTS.isEmpty()) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only chunks in The Flat are converted.
        if (level.m_46472_() != ModKeys.THE_FLAT) return;
        if (ACTIVE_PLOTS.contains(plotOf(chunk.m_7697_()))) {
            convert(chunk);
        }
    }

    /** The plot a flat chunk belongs to: plots are 2048 blocks wide along X,
     * centred on multiples of 2048. */
    public static int plotOf(ChunkPos pos) {
        // floorDiv keeps negative values in the right plot. For the value 1023 the plot is 0, for
        // 1024 it is 1, and for -1025 it is -1, where plain division would give 0.
        return Math.floorDiv(pos.m_45604_() + FinalArea.PLOT_SPACING / 2, FinalArea.PLOT_SPACING);
    }

    /**
     * Dirt and grass from the bottom of the chunk up to y=4 become bedrock.
     *
     * @return whether any block actually changed
     */
    static boolean convert(LevelChunk chunk) {
        BlockState bedrock = Blocks.f_50752_.m_49966_();
        boolean changed = false;
        // The bound y < 5 makes y = 4 the top layer. If the chunk's bottom is at or above 5,
        // nothing is converted.
        for (int y = chunk.m_141937_(); y < 5; y++) {
            LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(y));
            // Masking with 15 gives the y inside the section, also for negative y. For example,
            // -64 & 15 = 0 and 4 & 15 = 4.
            int sy = y & 15;
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    BlockState state = section.m_62982_(x, sy, z);
                    if (state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50440_)) {
                        section.m_62986_(x, sy, z, bedrock);
                        changed = true;
                    }
                }
            }
        }
        // Mark the chunk unsaved so the conversion is written to disk.
        if (changed) chunk.m_8092_(true);
        return changed;
    }
}
