// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A lectern; its block entity holds the book, HAS_BOOK shows it. */
public class LecternBlock extends BaseEntityBlock {
    /** FACING */
    public static final DirectionProperty f_54465_ = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** HAS_BOOK */
    public static final BooleanProperty f_54467_ = BlockStateProperties.HAS_BOOK;
    private static final VoxelShape SHAPE = join(box(0, 0, 0, 16, 2, 16), box(4, 2, 4, 12, 14, 12), box(0, 12, 0, 16, 16, 16));

    public LecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54465_, Direction.NORTH).m_61124_(POWERED, false).m_61124_(f_54467_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54465_, POWERED, f_54467_);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new LecternBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One shape for every facing here; Minecraft's lectern outline differs with FACING.
        return SHAPE;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Minecraft also sets HAS_BOOK when the placed item carries a book in its block entity
        // data; here it stays false.
        return m_49966_().m_61124_(f_54465_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54465_, rotation.m_55954_(state.m_61143_(f_54465_)));
    }
}
