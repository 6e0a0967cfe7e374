/*
 * A block that returns the one VoxelShape given at construction from m_5940_, for every state,
 * position and context. DecalBlock builds on it.
 */
package com.quanevio.mulberry_county.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A plain block with one fixed shape and no state of its own. */
public class ShapedBlock extends Block {

    /**
     * All states of the block share this shape, since m_5940_ ignores its state argument.
     */
    private final VoxelShape shape;

    public ShapedBlock(BlockBehaviour.Properties properties, VoxelShape shape) {
        super(properties);
        this.shape = shape;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }
}
