package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.county.DayOne;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A plain trash can. Carry a trash bag to it and right-click to throw the bag out, which is
 * reported to {@link DayOne}. No block entity; the bag is consumed unless the player is in creative.
 */
public class TrashCanBlock extends FurnitureBlock {

    public TrashCanBlock(BlockBehaviour.Properties properties) {
        // 10 x 10 pixel footprint, 15 pixels tall.
        super(properties, FurnitureShapes.px(new double[]{3, 0, 3, 13, 15, 13}));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // Every item other than a trash bag passes, so other items keep their normal use against
        // the can.
        if (!held.m_150930_(ModItems.TRASH_BAG.get())) return InteractionResult.PASS;

        if (!level.f_46443_) {
            // Creative players keep the bag. Everyone else loses one.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_11765_, SoundSource.BLOCKS, 1.0F, 0.7F);
            level.m_5594_(null, pos, SoundEvents.f_12628_, SoundSource.BLOCKS, 0.8F, 0.6F);
            // The bag is taken and both sounds play first. DayOne is only told for server players.
            if (player instanceof ServerPlayer sp) DayOne.onTrashThrownAway(sp);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
