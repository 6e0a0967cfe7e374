// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A lantern standing on the block below or hanging from the one above. */
public class LanternBlock extends Block {
    /** HANGING */
    public static final BooleanProperty f_153459_ = BlockStateProperties.HANGING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private static final VoxelShape STANDING = join(box(5, 0, 5, 11, 7, 11), box(6, 7, 6, 10, 9, 10));
    private static final VoxelShape HANGING = join(box(5, 1, 5, 11, 8, 11), box(6, 8, 6, 10, 10, 10));

    public LanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_153459_, false).m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_153459_, WATERLOGGED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(f_153459_) ? HANGING : STANDING;
    }

    private static Direction support(BlockState state) {
        return state.m_61143_(f_153459_) ? Direction.UP : Direction.DOWN;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction dir = support(state);
        return canSupportCenter(level, pos.m_121945_(dir), dir.m_122424_());
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Minecraft picks hanging or standing from the vertical directions the player looks toward
        // and sets WATERLOGGED from water at the spot; this stub hangs only when a bottom face is
        // clicked, then tries the other way, and leaves WATERLOGGED false.
        BlockState state = m_49966_().m_61124_(f_153459_, context.m_43719_() == Direction.DOWN);
        if (state.m_60710_(context.m_43725_(), context.m_8083_())) return state;
        state = state.m_61122_(f_153459_);
        return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return dir == support(state) && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
    }
}
