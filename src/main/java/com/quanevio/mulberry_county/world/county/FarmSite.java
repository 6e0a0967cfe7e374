package com.quanevio.mulberry_county.world.county;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Where a premade county's farm lands: a dry, level site, searched for in rings outward from spawn.
 */
public final class FarmSite {
    private FarmSite() {}

    /** Distance between rings, in blocks, and how many rings to search. */
    private static final int STEP = 48, RINGS = 10;

    /**
     * The best site the search found. Its score is the height spread of the samples, plus 40 per wet
     * sample, plus half a block per ring. The search stops at the first dry site with a spread of at
     * most four blocks.
     */
    public static BlockPos choose(ServerLevel level) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState noise = level.m_7726_().m_214994_();
        int sea = generator.m_6337_();
        BlockPos spawn = level.m_220360_();

        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;

        for (int ring = 0; ring <= RINGS; ring++) {
            // Ring r holds 8r sites, about 38 blocks apart for any r > 0. With ring 0 that makes
            // 441 sites in all.
            int count = ring == 0 ? 1 : ring * 8;
            for (int i = 0; i < count; i++) {
                double angle = ring == 0 ? 0 : 2 * Math.PI * i / count;
                int x = spawn.m_123341_() - 17 + (int) Math.round(Math.cos(angle) * ring * STEP);
                int z = spawn.m_123343_() - 9 + (int) Math.round(Math.sin(angle) * ring * STEP);

                // A 5x5 sample grid across the site.
                int[] floor = new int[25];
                int wet = 0, k = 0;
                for (int sx = 0; sx < 5; sx++) {
                    for (int sz = 0; sz < 5; sz++) {
                        // Samples x from -10 to +46 in steps of 14 and z from -20 to +40 in steps
                        // of 15, both relative to the site.
                        int sampleX = x + 14 * sx - 10, sampleZ = z + 15 * sz - 20;

                        // A sample is wet if the surface stands above the floor, or the floor is at sea level.
                        int bottom = generator.m_214096_(sampleX, sampleZ, Heightmap.Types.OCEAN_FLOOR_WG, level, noise);
                        int top = generator.m_214096_(sampleX, sampleZ, Heightmap.Types.WORLD_SURFACE_WG, level, noise);
                        // Standing water, or a floor no higher than sea + 1, makes a sample wet.
                        if (top > bottom || bottom <= sea + 1) wet++;

                        floor[k++] = bottom;
                    }
                }

                // Spread between the lowest and highest sample.
                int[] sorted = floor.clone();
                Arrays.sort(sorted);
                int spread = sorted[sorted.length - 1] - sorted[0];

                // One wet sample costs as much as 40 blocks of spread, so a dry site nearly always
                // wins. Each ring adds only half a block.
                double score = spread + 40 * wet + ring * 0.5;

                if (score < bestScore) {
                    bestScore = score;

                    // Build at the median sampled height.
                    best = new BlockPos(x, sorted[floor.length / 2], z);
                }

                // A dry, nearly level site is good enough: stop here.
                if (wet == 0 && spread <= 4) return best;
            }
        }

        return best != null ? best : spawn;
    }
}
