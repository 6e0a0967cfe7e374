// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Scaffolding: a frame of posts under a standing top. */
public class ScaffoldingBlock extends Block {
    private static final VoxelShape SHAPE = join(box(0, 14, 0, 16, 16, 16), box(0, 0, 0, 2, 16, 2), box(14, 0, 0, 16, 16, 2),
            box(0, 0, 14, 2, 16, 16), box(14, 0, 14, 16, 16, 16));

    public ScaffoldingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Fixed here; Minecraft's shape depends on DISTANCE, BOTTOM and the entity.
        return SHAPE;
    }
}
