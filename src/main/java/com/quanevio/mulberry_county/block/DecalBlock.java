/*
 * A floor decal built on ShapedBlock's one fixed shape, with a support rule added. The block below
 * must be sturdy on its top face. When a change below breaks that rule, the decal turns into air.
 */
package com.quanevio.mulberry_county.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A thin plate lying on the floor, such as blood or glass shards. It needs a sturdy top face below
 * and goes when that support goes.
 */
public class DecalBlock extends ShapedBlock {

    public DecalBlock(BlockBehaviour.Properties properties) {
        // One pixel thick, over the whole floor of the cell.
        super(properties, FurnitureShapes.px(new double[]{0, 0, 0, 16, 1, 16}));
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block directly below counts, so a sturdy wall beside the decal does not hold it
        // up.
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change below can take the support away.
        if (dir == Direction.DOWN && !state.m_60710_(level, pos)) return Blocks.f_50016_.m_49966_();
        // Changes from any other side leave the decal as it is.
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }
}
