package com.quanevio.mulberry_county.world.cabin;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writes {@link CabinLayout} into a world at an origin and facing, clipped by a predicate (the
 * chunk's box during worldgen, nothing in {@link #place}). Rotation is applied to both
 * positions and states, so the seeded decay pattern rotates with the building.
 */
public final class CabinPlacer implements CabinLayout.Setter {

    /** Block-update flags: notify clients, no neighbour updates. */
    private static final int FLAGS = 2;

    private final LevelAccessor level;
    private final BlockPos origin;
    private final Direction facing;
    private final Rotation rotation;
    /**
     * Tests world positions; a rejected position is skipped without a write.
     */
    private final Predicate<BlockPos> inside;

    public CabinPlacer(LevelAccessor level, BlockPos origin, Direction facing, Predicate<BlockPos> inside) {
        this.level = level;
        this.origin = origin;
        this.facing = facing;
        this.rotation = CabinLayout.rotation(facing);
        this.inside = inside;
    }

    private BlockPos at(int x, int y, int z) {
        return origin.m_121955_(CabinLayout.turn(x, y, z, facing));
    }

    @Override
    public void set(int x, int y, int z, BlockState state) {
        BlockPos pos = at(x, y, z);
        if (inside.test(pos)) {
            // States are turned by the same rotation as their positions.
            level.m_7731_(pos, state.m_60717_(rotation), FLAGS);
        }
    }

    @Override
    public void foundation(int x, int z, BlockState base) {
        BlockPos.MutableBlockPos pos = at(x, -1, z).m_122032_();
        // Only the top cell is tested. The pile keeps its x and z and stays within the box's
        // 12-block depth, so the whole column shares that result.
        if (!inside.test(pos)) {
            return;
        }
        // A pile is at most 12 blocks deep. It ends at the first cell that passes the check; every
        // cell before that is replaced with base.
        for (int i = 0; i < 12; i++) {
            BlockState below = level.m_8055_(pos);
            if (!below.m_60795_() && !below.m_247087_() && below.m_60819_().m_76178_()) {
                break;
            }
            level.m_7731_(pos, base, FLAGS);
            pos.m_122173_(Direction.DOWN);
        }
    }

    /** Build the whole cabin into the world, unclipped. */
    public static void place(LevelAccessor level, BlockPos origin, Direction facing, long seed) {
        // The caller picks the seed; the same seed, origin and facing always give the same ruin.
        CabinLayout.build(new CabinPlacer(level, origin, facing, pos -> true), seed);
    }
}
