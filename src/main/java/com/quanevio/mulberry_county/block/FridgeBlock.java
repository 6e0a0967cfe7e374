/*
 * A tall furniture block that reacts to a main-hand use. It resolves either half to the lower
 * half's position. On the server side, with a ServerPlayer only, it passes that position to
 * DayOne.onFridge. The shapes and halves come from TallFurnitureBlock through the constructor.
 */
package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.story.county.DayOne;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A two-block fridge. Using it hands the player to {@link DayOne#onFridge}. */
public class FridgeBlock extends TallFurnitureBlock {

    public FridgeBlock(BlockBehaviour.Properties properties, VoxelShape lower, VoxelShape upper) {
        super(properties, lower, upper);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls pass, so one click opens the fridge once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        BlockPos lower = lowerHalf(level, pos);
        // A null from lowerHalf makes the click pass, so no story step runs.
        if (lower == null) return InteractionResult.PASS;
        // Always the lower half's position, so clicking either half opens the same fridge.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            DayOne.onFridge(sp, lower);
        }
        // Both sides return a result built from level.f_46443_, but only the server-side run
        // reaches DayOne.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
