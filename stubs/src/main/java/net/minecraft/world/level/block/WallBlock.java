// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A wall: a post unless it runs straight through, and low sides toward what it joins. */
public class WallBlock extends Block {
    private static final Map<Direction, EnumProperty<WallSide>> SIDES = Map.of(Direction.NORTH, BlockStateProperties.NORTH_WALL,
            Direction.EAST, BlockStateProperties.EAST_WALL, Direction.SOUTH, BlockStateProperties.SOUTH_WALL,
            Direction.WEST, BlockStateProperties.WEST_WALL);

    public WallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = f_49792_.m_61090_().m_61124_(BlockStateProperties.UP, true).m_61124_(BlockStateProperties.WATERLOGGED, false);
        for (EnumProperty<WallSide> side : SIDES.values()) state = state.m_61124_(side, WallSide.NONE);
        m_49959_(state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL,
                BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL, BlockStateProperties.WATERLOGGED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 16, 14);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 24, 24);
    }

    private static VoxelShape shape(BlockState state, double post, double side) {
        VoxelShape out = state.m_61143_(BlockStateProperties.UP) ? box(4, 0, 4, 12, post, 12) : box(5, 0, 5, 11, 0, 11);
        for (Map.Entry<Direction, EnumProperty<WallSide>> e : SIDES.entrySet()) {
            WallSide value = state.m_61143_(e.getValue());
            if (value != WallSide.NONE) out = join(out, boxFacing(e.getKey(), 5, 0, 0, 11, value == WallSide.TALL ? post : side, 8));
        }
        return out;
    }

    private static boolean connectsTo(BlockState neighbor, BlockGetter level, BlockPos neighborPos, Direction dir) {
        Block block = neighbor.m_60734_();
        if (block instanceof WallBlock || block instanceof IronBarsBlock) return true;
        if (block instanceof FenceGateBlock) return FenceGateBlock.joins(neighbor, dir);
        // Minecraft also excludes barriers, pumpkins, melons and shulker boxes from joining by a
        // sturdy face; here only leaves are left out.
        return !(block instanceof LeavesBlock) && neighbor.m_60783_(level, neighborPos, dir.m_122424_());
    }

    private BlockState connect(BlockState state, BlockGetter level, BlockPos pos) {
        for (Map.Entry<Direction, EnumProperty<WallSide>> e : SIDES.entrySet()) {
            BlockPos near = pos.m_121945_(e.getKey());
            // Sides are only ever LOW here. Minecraft's wall makes a side TALL when the block
            // above covers that side.
            state = state.m_61124_(e.getValue(), connectsTo(level.m_8055_(near), level, near, e.getKey()) ? WallSide.LOW : WallSide.NONE);
        }
        boolean ns = state.m_61143_(BlockStateProperties.NORTH_WALL) != WallSide.NONE && state.m_61143_(BlockStateProperties.SOUTH_WALL) != WallSide.NONE;
        boolean ew = state.m_61143_(BlockStateProperties.EAST_WALL) != WallSide.NONE && state.m_61143_(BlockStateProperties.WEST_WALL) != WallSide.NONE;
        boolean nsOnly = ns && state.m_61143_(BlockStateProperties.EAST_WALL) == WallSide.NONE && state.m_61143_(BlockStateProperties.WEST_WALL) == WallSide.NONE;
        boolean ewOnly = ew && state.m_61143_(BlockStateProperties.NORTH_WALL) == WallSide.NONE && state.m_61143_(BlockStateProperties.SOUTH_WALL) == WallSide.NONE;
        BlockState above = level.m_8055_(pos.m_7494_());
        // Minecraft also keeps the post under blocks in its wall-post-override tag and under
        // blocks whose bottom shape covers the post; here only a wall with a post above does.
        boolean post = !(nsOnly || ewOnly) || (above.m_60734_() instanceof WallBlock && above.m_61143_(BlockStateProperties.UP));
        return state.m_61124_(BlockStateProperties.UP, post);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return connect(m_49966_(), context.m_43725_(), context.m_8083_());
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return dir == Direction.DOWN ? state : connect(state, level, pos);
    }
}
