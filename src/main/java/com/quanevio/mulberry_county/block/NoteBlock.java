package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.client.ClientNotes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * A flat note lying on a surface. Right-click reads it.
 *
 * The reading UI lives client-side and is opened via a DistExecutor call so
 * this common class never references client code.
 */
public class NoteBlock extends FurnitureBlock {

    private final String pagesKey;
    private final int pages;

    public NoteBlock(BlockBehaviour.Properties properties, String pagesKey, int pages) {
        // The sheet is 10 by 12 pixels and half a pixel thick: x 3..13, z 2..14, height 0.5.
        super(properties, FurnitureShapes.px(new double[][]{{3, 0, 2, 13, 0.5, 14}}));
        this.pagesKey = pagesKey;
        this.pages = pages;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the main hand is handled, so one click opens the note once rather than once per
        // hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level.f_46443_) {
            // The reader opens only on the client, with pagesKey and pages passed as given.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientNotes.open(pagesKey, pages));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
