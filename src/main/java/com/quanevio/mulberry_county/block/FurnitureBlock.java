/*
 * Gives furniture a horizontal facing and an outline for each direction, built once in the
 * constructor from a single north-facing shape. Placement picks the facing, and the outline lookup
 * reads the prebuilt map by that facing. Rotate and mirror change only the facing, so the outline
 * follows on its own. The subclasses shown re-register the default state and the state definition
 * with the facing included.
 */
package com.quanevio.mulberry_county.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Furniture with a hand-built shape and a horizontal facing.
 *
 * Shapes are authored in pixels against the block facing NORTH; {@link
 * FurnitureShapes#horizontal} turns them for the other directions.
 */
public class FurnitureBlock extends HorizontalDirectionalBlock {

    /**
     * One outline per facing, built from the north shape by FurnitureShapes.horizontal.
     */
    private final Map<Direction, VoxelShape> shapes;
    /**
     * Wall furniture placed against a wall faces out from that wall instead
     * of toward the player.
     */
    private final boolean wallMounted;

    public FurnitureBlock(BlockBehaviour.Properties properties, VoxelShape north, boolean wallMounted) {
        super(properties);
        this.shapes = FurnitureShapes.horizontal(north);
        this.wallMounted = wallMounted;
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    /**
     * Shortcut for floor furniture, which faces the player.
     */
    public FurnitureBlock(BlockBehaviour.Properties properties, VoxelShape north) {
        this(properties, north, false);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction face = context.m_43719_();
        // A wall-mounted piece clicked onto a side face takes that face, so clicking a wall's east
        // face gives EAST. A top or bottom face, or any piece that is not wall-mounted, faces
        // opposite the player's look, so a player looking north places it facing SOUTH.
        Direction facing = wallMounted && face.m_122434_().m_122479_()
                ? face
                : context.m_8125_().m_122424_();
        return this.m_49966_().m_61124_(f_54117_, facing);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapes.get(state.m_61143_(f_54117_));
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }
}
