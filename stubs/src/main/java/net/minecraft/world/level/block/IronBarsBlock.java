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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Bars and glass panes: a thin centre that joins bars, panes, walls and sturdy faces. */
public class IronBarsBlock extends Block {
    public IronBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(FenceBlock.unjoined(f_49792_.m_61090_()));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        FenceBlock.addSides(builder);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape out = box(7, 0, 7, 9, 16, 9);
        for (Map.Entry<Direction, BooleanProperty> side : FenceBlock.SIDES.entrySet()) {
            if (state.m_61143_(side.getValue())) out = join(out, boxFacing(side.getKey(), 7, 0, 0, 9, 16, 7));
        }
        return out;
    }

    private static boolean connectsTo(BlockState neighbor, BlockGetter level, BlockPos neighborPos, Direction dir) {
        Block block = neighbor.m_60734_();
        // Unlike Minecraft, which also refuses barriers, pumpkins, melons and shulker boxes, this
        // stub refuses only leaves before testing for a sturdy face.
        return block instanceof IronBarsBlock || block instanceof WallBlock
                || (!(block instanceof LeavesBlock) && neighbor.m_60783_(level, neighborPos, dir.m_122424_()));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState state = m_49966_();
        for (Map.Entry<Direction, BooleanProperty> side : FenceBlock.SIDES.entrySet()) {
            BlockPos near = context.m_8083_().m_121945_(side.getKey());
            // WATERLOGGED stays false on placement, whereas Minecraft sets it when the spot holds
            // water.
            state = state.m_61124_(side.getValue(), connectsTo(context.m_43725_().m_8055_(near), context.m_43725_(), near, side.getKey()));
        }
        return state;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        BooleanProperty side = FenceBlock.SIDES.get(dir);
        return side == null ? state : state.m_61124_(side, connectsTo(neighbor, level, neighborPos, dir));
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return FenceBlock.turnSides(state, rotation);
    }
}
