// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A cauldron: a floor and four walls. */
public abstract class AbstractCauldronBlock extends Block {
    private static final VoxelShape SHAPE = join(box(0, 0, 0, 16, 4, 16), box(0, 4, 0, 2, 16, 16), box(14, 4, 0, 16, 16, 16),
            box(2, 4, 0, 14, 16, 2), box(2, 4, 14, 14, 16, 16));

    protected AbstractCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
