// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Straight stairs: a half slab and a step on the FACING side (the way up). */
public class StairBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_56841_ = BlockStateProperties.HORIZONTAL_FACING;
    /** HALF */
    public static final EnumProperty<Half> f_56842_ = BlockStateProperties.HALF;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public StairBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM).m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // No SHAPE property is registered, so these stairs never form the inner and outer corners
        // that Minecraft's stairs do.
        builder.m_61104_(f_56841_, f_56842_, WATERLOGGED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean top = state.m_61143_(f_56842_) == Half.TOP;
        VoxelShape slab = top ? box(0, 8, 0, 16, 16, 16) : box(0, 0, 0, 16, 8, 16);
        VoxelShape step = boxFacing(state.m_61143_(f_56841_), 0, top ? 0 : 8, 0, 16, top ? 8 : 16, 8);
        return join(slab, step);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Here the half comes only from the clicked face. Minecraft also gives TOP when a side
        // face is clicked in its upper half, and sets WATERLOGGED from the fluid at the spot.
        Half half = context.m_43719_() == Direction.DOWN ? Half.TOP : Half.BOTTOM;
        return m_49966_().m_61124_(f_56841_, context.m_8125_()).m_61124_(f_56842_, half);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_56841_, rotation.m_55954_(state.m_61143_(f_56841_)));
    }
}
