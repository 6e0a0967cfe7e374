package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.world.WorldUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * View and line-of-sight checks used to decide what the player can see.
 */
public final class Gaze {

    /** Extra degrees of slack allowed around the target when checking a direct look. */
    public static final double LOOK_TOLERANCE_DEGREES = 7.0;

    /**
     * Beyond 96 blocks both view checks return false whatever the angle.
     */
    public static final double MAX_DISTANCE = 96.0;

    private Gaze() {
    }

    /** Angle between the player's look direction and the direction to the target. */
    public static double angleTo(ServerPlayer player, Vec3 target) {
        Vec3 eye = player.m_146892_();
        Vec3 toTarget = target.m_82546_(eye);
        double distance = toTarget.m_82553_();
        // A target at the eye would divide by zero below; it counts as straight ahead.
        if (distance < 0.0001) {
            return 0.0;
        }
        Vec3 look = lookVector(player);
        // Rounding can push the cosine just past ±1, where acos returns NaN.
        double dot = Mth.m_14008_(look.m_82526_(toTarget) / distance, -1.0, 1.0);
        return Math.toDegrees(Math.acos(dot));
    }

    public static Vec3 lookVector(ServerPlayer player) {
        return Vec3.m_82498_(player.m_146909_(), player.m_146908_());
    }

    /** Looking at the target and able to see it — nothing solid between. */
    public static boolean isLookingAt(ServerPlayer player, Vec3 target, double bodyRadius) {
        Vec3 eye = player.m_146892_();
        double distance = eye.m_82554_(target);
        if (distance > MAX_DISTANCE) {
            return false;
        }
        // The allowed angle covers the target's radius at this distance plus a fixed tolerance.
        double mustBeWithin = Math.toDegrees(Math.atan2(bodyRadius, Math.max(distance, 0.1)))
                + LOOK_TOLERANCE_DEGREES;
        // Example: radius 0.9 at 20 blocks gives atan(0.045) ≈ 2.6°, plus 7 makes a 9.6° limit.
        // Very close in, the limit nears 97°.
        if (angleTo(player, target) > mustBeWithin) {
            return false;
        }
        return canSee(player.m_9236_(), eye, target);
    }

    /**
     * Whether something is within the player's field of view at all, not just the exact
     * centre of it — this is the test for "they noticed me".
     */
    public static boolean isInView(ServerPlayer player, Vec3 target, double halfAngleDegrees) {
        if (player.m_146892_().m_82554_(target) > MAX_DISTANCE) {
            return false;
        }
        // Unlike isLookingAt, no tolerance is added: the caller's half angle is the whole cone.
        return angleTo(player, target) <= halfAngleDegrees
                && canSee(player.m_9236_(), player.m_146892_(), target);
    }

    /** Line of sight, ignoring air, glass, unloaded chunks and blocks without collision. */
    public static boolean canSee(Level level, Vec3 from, Vec3 to) {
        BlockHitResult hit = BlockGetter.m_151361_(from, to, level,
                (blockLevel, pos) -> {
                    // Unloaded positions are treated as see-through, so they never block sight.
                    if (!blockLevel.m_46749_(pos)) {
                        return null;
                    }
                    BlockState state = blockLevel.m_8055_(pos);
                    if (state.m_60795_() || WorldUtil.isGlass(state)) {
                        return null;
                    }
                    VoxelShape shape = state.m_60812_(blockLevel, pos);
                    // A state with an empty collision shape never blocks sight.
                    if (shape.m_83281_()) {
                        return null;
                    }
                    return shape.m_83220_(from, to, pos);
                },
                blockLevel -> null);
        return hit == null;
    }

    /** Whether a specific block is currently visible to the player. */
    public static boolean canSeeBlock(ServerPlayer player, BlockPos pos) {
        return canSee(player.m_9236_(), player.m_146892_(), Vec3.m_82512_(pos));
    }
}
