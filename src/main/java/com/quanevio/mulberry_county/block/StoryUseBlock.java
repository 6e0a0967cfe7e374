package com.quanevio.mulberry_county.block;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A furniture block whose right-click fires a story event instead of a UI. The actual reaction is
 * wired per-block via {@link Use}, which only runs on the server.
 * <p>
 * Sneaking with a block item in hand passes, so blocks can still be placed against it.
 * {@link #m_6227_} runs {@code use} for server players only, and only for the main hand.
 */
public class StoryUseBlock extends FurnitureBlock {

    /** What to do when a player uses the block, given the block's position. Server-side only. */
    public interface Use extends BiConsumer<ServerPlayer, BlockPos> {}

    private final Use use;

    public StoryUseBlock(BlockBehaviour.Properties properties, VoxelShape shape, Use use) {
        super(properties, shape);
        this.use = use;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls pass, so use fires at most once per click.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Without sneaking, a block item in hand still triggers use. Only sneak plus block item
        // lets placement go through.
        if (player.m_21120_(hand).m_41720_() instanceof BlockItem && player.m_6144_()) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            use.accept(sp, pos.m_7949_()); // story hooks are server-authoritative
        }
        // Both sides report success, so the click stops here and does not fall through to the held
        // item.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
