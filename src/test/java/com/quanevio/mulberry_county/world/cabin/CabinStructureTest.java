/*
 * Loads the first 16 by 16 chunks of a new normal world and counts every Blocks.f_50000_ block
 * between y 60 and 80. It expects exactly the posts of one cabin, 16 blocks, all inside one chunk.
 */
package com.quanevio.mulberry_county.world.cabin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New chunks of a normal world get an abandoned cabin where the structure set places one. */
class CabinStructureTest {
    @TempDir
    Path dir;

    @Test
    void newChunksOfANormalWorldGetOneCabin() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, true);
        ServerLevel level = game.server().m_129783_();
        // structure_set/abandoned_cabin: random_spread, spacing 24, separation 8, so chunks 0..15 of
        // the spacing cell 0..23 hold exactly one start; the terrain is flat dry plains, so it fits.
        // The cabin's corner posts are its only oak logs: 4 corners, 4 high.
        int logs = 0;
        Set<ChunkPos> chunks = new HashSet<>();
        for (int cx = 0; cx < 16; cx++) {
            for (int cz = 0; cz < 16; cz++) {
                // Loading each chunk first makes sure its terrain and structures exist before its
                // blocks are scanned.
                level.m_6325_(cx, cz);
                for (BlockPos p : BlockPos.m_121940_(new BlockPos(cx * 16, 60, cz * 16), new BlockPos(cx * 16 + 15, 80, cz * 16 + 15))) {
                    if (level.m_8055_(p).m_60713_(Blocks.f_50000_)) {
                        logs++;
                        chunks.add(new ChunkPos(p));
                    }
                }
            }
        }
        // 4 corner posts times 4 blocks high gives 16; one more cabin, or a tree of these logs,
        // would break the count.
        assertEquals(16, logs);
        assertEquals(1, chunks.size());
        game.stop();
    }
}
