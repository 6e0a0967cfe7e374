package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.story.county.ClosetHide;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A two-block closet a player can hide inside.
 *
 * Both halves use a hand-built hollow shape: walls on every side, a floor in
 * the lower half and a ceiling in the upper half. Using the closet hands the
 * player to {@link ClosetHide}.
 */
public class ClosetBlock extends TallFurnitureBlock {

    // Lower half - floor and walls.
    private static final VoxelShape LOWER = FurnitureShapes.px(
            /* Floor */
            new double[]{0, 0, 4, 16, 1, 16},
            /* South wall */
            new double[]{0, 0, 15, 16, 16, 16},
            /* West wall */
            new double[]{0, 0, 4, 1, 16, 16},
            /* East wall */
            new double[]{15, 0, 4, 16, 16, 16},
            /* Front panel */
            new double[]{0, 0, 4, 16, 16, 5});

    // Upper half - ceiling and walls.
    private static final VoxelShape UPPER = FurnitureShapes.px(
            /* Ceiling */
            new double[]{0, 15, 4, 16, 16, 16},
            /* South wall */
            new double[]{0, 0, 15, 16, 16, 16},
            /* West wall */
            new double[]{0, 0, 4, 1, 16, 16},
            /* East wall */
            new double[]{15, 0, 4, 16, 16, 16},
            /* Front panel */
            new double[]{0, 0, 4, 16, 16, 5});

    public ClosetBlock(BlockBehaviour.Properties properties) {
        // The lower-half shape is passed before the upper-half shape.
        super(properties, LOWER, UPPER);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // A null lower half ends the click with PASS, before any hiding is tried.
        BlockPos lower = lowerHalf(level, pos);
        if (lower == null) return InteractionResult.PASS;
        // Only a server-side player enters, and always with the lower half's position, so clicking
        // either half leads to the same closet.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            ClosetHide.tryEnter(sp, lower, state.m_61143_(f_54117_));
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Where a player stands inside the closet - centred, toward the back.
     */
    public static Vec3 hidingSpot(BlockPos lower, Direction facing) {
        // Spot for a north-facing closet, rotated by the facing.
        double x = 0.5, z = 0.625;

        // Uses the same quarter-turn mapping as FurnitureShapes.rotate, so the spot turns with the walls.
        // The north spot (0.5, 0.625) becomes (0.375, 0.5) for EAST, (0.5, 0.375) for SOUTH and
        // (0.625, 0.5) for WEST. Any other direction counts as north.
        int turns = switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        for (int i = 0; i < turns; i++) {
            double nx = 1.0 - z;
            z = x;
            x = nx;
        }
        // 0.0625 is one pixel, the top of the 1px floor. The north spot's z of 0.625 is 10px,
        // midway between the front panel (5px) and the back wall (15px).
        return new Vec3(lower.m_123341_() + x, lower.m_123342_() + 0.0625,
                lower.m_123343_() + z);
    }

    /** Where a player stands outside the closet - one block in front of it. */
    public static Vec3 exitSpot(BlockPos lower, Direction facing) {
        // Adding 0.5 on x and z centres the player on the front block; y stays at that block's
        // base.
        BlockPos front = lower.m_121945_(facing);
        return new Vec3(front.m_123341_() + 0.5, front.m_123342_(),
                front.m_123343_() + 0.5);
    }
}
