package com.quanevio.mulberry_county.story.house;

import com.quanevio.mulberry_county.world.county.Farm;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Builds the {@link House} for a {@link Farm}'s farmhouse from fixed boxes relative to the farm origin.
 */
public final class FarmHouse {

    private FarmHouse() {}

    /** Collects the passable cells of the fixed boxes and pins the farm's front door. */
    public static House scan(Level level, Farm farm) {
        LongOpenHashSet cells = new LongOpenHashSet();
        // The bounds are inclusive, so this box checks 21 x 10 x 13 = 2730 cells. The boxes may
        // overlap, and the set drops repeated cells.
        add(level, farm, cells, 1, 1, 1, 21, 10, 13);
        add(level, farm, cells, 10, -3, 0, 10, 0, 5);
        add(level, farm, cells, 5, -3, -4, 15, -1, -1);

        House house = HouseScanner.fromCells(level, farm.bed(), cells);
        // This must run after fromCells. It only pins if a real door sits at farm.frontDoor();
        // otherwise mainDoor falls back to its own ranking.
        house.setFrontDoor(farm.frontDoor());
        return house;
    }

    /** Every passable cell in origin-relative [x0..x1] x [y0..y1] x [z0..z1]. */
    private static void add(Level level, Farm farm, LongOpenHashSet cells,
                            int x0, int y0, int z0, int x1, int y1, int z1) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    // One mutable position is reused for every cell. Only passable ones are kept,
                    // as packed longs.
                    p.m_122178_(farm.origin().m_123341_() + x, farm.origin().m_123342_() + y, farm.origin().m_123343_() + z);
                    if (HouseScanner.passable(level, p)) {
                        cells.add(p.m_121878_());
                    }
                }
            }
        }
    }
}
