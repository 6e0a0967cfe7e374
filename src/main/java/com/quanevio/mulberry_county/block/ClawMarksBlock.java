/*
 * A block of marks that can sit on any of six faces. It keeps one FACING property, and that
 * property picks its one-pixel outline from a precomputed map. On placement the facing comes from
 * the clicked face, and placement is refused where the support test fails. The same test runs
 * again when the supporting neighbour changes, and the marks turn to air if it fails. Rotation and
 * mirroring only remap FACING, so the shape lookup keeps matching the state.
 */
package com.quanevio.mulberry_county.block;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Marks on the face of a block. FACING points out from the block they are on: UP for marks on a
 * floor, a horizontal direction for marks on a wall, DOWN for marks on a ceiling.
 */
public class ClawMarksBlock extends Block {

    /**
     * SHAPES has an entry for every direction, and m_5573_ stores the clicked face here whichever
     * side of the block it is.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.f_61372_;

    /** A plate one pixel thick against the supporting face, for each facing. */
    private static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);

    static {
        // Authored for NORTH: the support is to the south, so the plate hugs the south side.
        SHAPES.putAll(FurnitureShapes.horizontal(FurnitureShapes.px(new double[]{0, 0, 15, 16, 16, 16})));
        // Marks on a floor fill the bottom pixel, from y 0 to 1 out of 16.
        SHAPES.put(Direction.UP, FurnitureShapes.px(new double[]{0, 0, 0, 16, 1, 16}));
        // Marks on a ceiling fill the top pixel, from y 15 to 16.
        SHAPES.put(Direction.DOWN, FurnitureShapes.px(new double[]{0, 15, 0, 16, 16, 16}));
    }

    public ClawMarksBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces NORTH, a wall facing that has a shape in SHAPES.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only property, so the block has one state per direction.
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The lookup never misses, because every direction was put into SHAPES in the static
        // block.
        return SHAPES.get(state.m_61143_(FACING));
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // The supporting block is the one the marks face away from, and it must be sturdy on the
        // face the marks are on.
        Direction facing = state.m_61143_(FACING);
        // For marks facing NORTH, the support is the block to their south. The test puts marks on
        // the north side of a block with FACING NORTH, so that block is their support.
        BlockPos support = pos.m_121945_(facing.m_122424_());
        // The sturdiness check is made on the face of the support that points back at the marks,
        // which is the facing direction itself.
        return level.m_8055_(support).m_60783_(level, support, facing);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change on the supporting side can take the support away.
        if (dir == state.m_61143_(FACING).m_122424_() && !state.m_60710_(level, pos)) {
            // Returning a different state replaces the marks in the world, so they vanish as soon
            // as their support fails.
            return Blocks.f_50016_.m_49966_();
        }
        // A change on any other side falls through to the default neighbour handling and keeps the
        // marks.
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // The marks go on the clicked face; null cancels placement where that face cannot hold
        // them.
        BlockState state = m_49966_().m_61124_(FACING, context.m_43719_());
        // Clicking the top of a floor gives UP, so floor marks need a floor that is sturdy on top.
        return state.m_60710_(context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING changes here, so SHAPES keeps supplying the outline that matches the new
        // state.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring goes through a rotation chosen from the current facing, so only FACING changes
        // here as well.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }
}
