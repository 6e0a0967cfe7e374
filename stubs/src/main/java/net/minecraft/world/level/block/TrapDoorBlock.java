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
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A hatch: a 3px plate at the bottom or top, or upright at the back of the cell when open. */
public class TrapDoorBlock extends HorizontalDirectionalBlock {
    public TrapDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(BlockStateProperties.OPEN, false)
                .m_61124_(BlockStateProperties.HALF, Half.BOTTOM).m_61124_(BlockStateProperties.POWERED, false)
                .m_61124_(BlockStateProperties.WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, BlockStateProperties.OPEN, BlockStateProperties.HALF, BlockStateProperties.POWERED, BlockStateProperties.WATERLOGGED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.m_61143_(BlockStateProperties.OPEN)) return boxFacing(state.m_61143_(f_54117_), 0, 0, 13, 16, 16, 16);
        return state.m_61143_(BlockStateProperties.HALF) == Half.TOP ? box(0, 13, 0, 16, 16, 16) : box(0, 0, 0, 16, 3, 16);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction face = context.m_43719_();
        // FACING always comes from the player's look here. When a side face is clicked,
        // Minecraft's trapdoor instead takes that face as FACING and sets HALF from the click
        // height, and it also sets OPEN and POWERED from redstone.
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_())
                .m_61124_(BlockStateProperties.HALF, face == Direction.DOWN ? Half.TOP : Half.BOTTOM);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // This toggles on every use. Minecraft also plays a sound, sends a game event and refuses
        // hand use for iron trapdoors.
        level.m_7731_(pos, state.m_61122_(BlockStateProperties.OPEN), 2);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
