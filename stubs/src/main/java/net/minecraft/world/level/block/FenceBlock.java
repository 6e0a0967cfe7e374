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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A post that joins fences, gates along their line and sturdy faces beside it. */
public class FenceBlock extends Block {
    static final Map<Direction, BooleanProperty> SIDES = Map.of(Direction.NORTH, BlockStateProperties.NORTH,
            Direction.EAST, BlockStateProperties.EAST, Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST);

    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(unjoined(f_49792_.m_61090_()));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        addSides(builder);
    }

    /** The four sides and waterlogged: the properties of fences and bars. */
    static void addSides(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH,
                BlockStateProperties.WEST, BlockStateProperties.WATERLOGGED);
    }

    /** The state joined on no side and not waterlogged. */
    static BlockState unjoined(BlockState state) {
        state = state.m_61124_(BlockStateProperties.WATERLOGGED, false);
        for (BooleanProperty side : SIDES.values()) state = state.m_61124_(side, false);
        return state;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 16);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, 24);
    }

    private static VoxelShape shape(BlockState state, double height) {
        VoxelShape out = box(6, 0, 6, 10, height, 10);
        for (Map.Entry<Direction, BooleanProperty> side : SIDES.entrySet()) {
            if (state.m_61143_(side.getValue())) out = join(out, boxFacing(side.getKey(), 7, 0, 0, 9, height, 7));
        }
        return out;
    }

    private boolean connectsTo(BlockState neighbor, BlockGetter level, BlockPos neighborPos, Direction dir) {
        Block block = neighbor.m_60734_();
        // Minecraft joins a fence only to fences of the same kind, so wooden and nether brick
        // fences stay apart; this stub joins any FenceBlock.
        if (block instanceof FenceBlock) return true;
        if (block instanceof FenceGateBlock) return FenceGateBlock.joins(neighbor, dir);
        // Unlike Minecraft, which refuses more than leaves here (barriers, pumpkins, melons and
        // shulker boxes among them), this stub refuses only leaves before testing for a sturdy
        // face.
        return !(block instanceof LeavesBlock) && neighbor.m_60783_(level, neighborPos, dir.m_122424_());
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        for (Map.Entry<Direction, BooleanProperty> side : SIDES.entrySet()) {
            BlockPos near = context.m_8083_().m_121945_(side.getKey());
            // WATERLOGGED always stays false on placement here, while Minecraft sets it when the
            // spot already holds water.
            state = state.m_61124_(side.getValue(), connectsTo(context.m_43725_().m_8055_(near), context.m_43725_(), near, side.getKey()));
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        BooleanProperty side = SIDES.get(dir);
        return side == null ? state : state.m_61124_(side, connectsTo(neighbor, level, neighborPos, dir));
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return turnSides(state, rotation);
    }

    /** The four side flags moved round by a rotation. */
    static BlockState turnSides(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (Map.Entry<Direction, BooleanProperty> side : SIDES.entrySet()) {
            Direction to = rotation.m_55954_(side.getKey());
            out = out.m_61124_(SIDES.get(to), state.m_61143_(side.getValue()));
        }
        return out;
    }
}
