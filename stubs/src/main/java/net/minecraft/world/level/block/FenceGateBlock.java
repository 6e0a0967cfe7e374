// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A gate across its cell, at right angles to FACING; open it lets everything through. */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    /** OPEN */
    public static final BooleanProperty f_53341_ = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty IN_WALL = BlockStateProperties.IN_WALL;

    public FenceGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_53341_, false)
                .m_61124_(POWERED, false).m_61124_(IN_WALL, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_53341_, POWERED, IN_WALL);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // IN_WALL never lowers the shape here, as it does in Minecraft.
        return boxFacing(state.m_61143_(f_54117_), 0, 0, 6, 16, 16, 10);
    }

    /** Closed, it stands a block and a half high against jumping; open, nothing. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(f_53341_) ? Shapes.m_83040_() : boxFacing(state.m_61143_(f_54117_), 0, 0, 6, 16, 24, 10);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Only FACING is set here; Minecraft also sets OPEN and POWERED from redstone power and
        // IN_WALL from walls beside the gate.
        return m_49966_().m_61124_(f_54117_, context.m_8125_());
    }

    /** Opens away from the player, or closes. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (state.m_61143_(f_53341_)) {
            state = state.m_61124_(f_53341_, false);
        } else {
            Direction looking = Direction.m_122407_((int) Math.floor(player.m_146908_() / 90.0 + 0.5));
            if (state.m_61143_(f_54117_) == looking.m_122424_()) state = state.m_61124_(f_54117_, looking);
            state = state.m_61124_(f_53341_, true);
        }
        // Unlike Minecraft, no sound or game event goes with opening or closing here.
        level.m_7731_(pos, state, 10);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Whether a fence or wall beside it in dir joins it: only along the gate's line. */
    static boolean joins(BlockState gate, Direction dir) {
        return gate.m_61143_(f_54117_).m_122434_() != dir.m_122434_();
    }
}
