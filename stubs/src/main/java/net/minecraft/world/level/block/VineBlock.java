// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Vines: a thin sheet on each side (and the top) they hang from. */
public class VineBlock extends Block {
    /**
     * Only the state and shape are defined. No placement, random tick or neighbour update is
     * overridden, whereas Minecraft's vines pick their sides on placement, spread, and drop sides
     * that lose support.
     */
    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState state = f_49792_.m_61090_().m_61124_(BlockStateProperties.UP, false);
        for (BooleanProperty side : FenceBlock.SIDES.values()) state = state.m_61124_(side, false);
        m_49959_(state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.UP, BlockStateProperties.NORTH, BlockStateProperties.EAST,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape out = state.m_61143_(BlockStateProperties.UP) ? box(0, 15, 0, 16, 16, 16) : box(0, 0, 0, 0, 0, 0);
        for (Map.Entry<Direction, BooleanProperty> side : FenceBlock.SIDES.entrySet()) {
            if (state.m_61143_(side.getValue())) out = join(out, boxFacing(side.getKey(), 0, 0, 0, 16, 16, 1));
        }
        return out;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return FenceBlock.turnSides(state, rotation);
    }
}
