package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Finding places an unknown can stand where a person would not notice it. */
final class Spots {

    private Spots() {
    }

    /**
     * A dark spot on the ground between the given distances from the player, near their
     * height and at least the given angle away from where they look. Returns null when
     * nothing of the kind can be found — callers treat that as "do not spawn".
     */
    @Nullable static Vec3 aroundPlayer(ServerPlayer player, double minDistance, double maxDistance,
            double unseenAngleDegrees, int clearanceBlocks) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        // 24 random tries; null if none gives a dark, unseen spot on the ground.
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double distance = minDistance + random.m_188500_() * (maxDistance - minDistance);
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            // The chunk is checked before groundY reads blocks there.
            if (!level.m_46749_(BlockPos.m_274561_(x, player.m_20186_(), z))) {
                continue;
            }
            // Ground is searched from 4 above the player's feet. Spots more than 8 above or below
            // the player are dropped.
            double groundY = WorldUtil.groundY(level, x, z, player.m_20186_() + 4, clearanceBlocks);
            if (Double.isNaN(groundY) || Math.abs(groundY - player.m_20186_()) > 8) {
                continue;
            }
            Vec3 spot = new Vec3(x, groundY, z);
            // Measured 1 block above the ground. With 45, the spot must lie outside a 90° cone
            // ahead.
            if (Gaze.angleTo(player, spot.m_82520_(0, 1, 0)) < unseenAngleDegrees) {
                continue;
            }
            if (!dark(level, spot)) {
                continue;
            }
            return spot;
        }
        return null;
    }

    /** Both foot and head level are dark. */
    static boolean dark(ServerLevel level, Vec3 spot) {
        BlockPos feet = BlockPos.m_274446_(spot);
        // Both feet and two blocks up must read 3 or less.
        return WorldUtil.blockLight(level, feet) <= AmbientAppearance.SPAWN_LIGHT_LIMIT
                && WorldUtil.blockLight(level, feet.m_6630_(2)) <= AmbientAppearance.SPAWN_LIGHT_LIMIT;
    }

    /** The nearest log within the radius around the spot, checking up to two blocks above it. */
    @Nullable static BlockPos trunkNear(ServerLevel level, Vec3 spot, int radius) {
        BlockPos center = BlockPos.m_274446_(spot);
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (WorldUtil.isLog(level.m_8055_(pos))) {
                        // Only the ordering of distances matters here; the first of equal
                        // distances is kept.
                        double distance = pos.m_123331_(center);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = pos;
                        }
                        // Only the lowest log in each column is taken.
                        break;
                    }
                }
            }
        }
        return best;
    }

    /** Ground open to the sky with no log nearby to hide behind. */
    static boolean openField(ServerLevel level, Vec3 spot, int radius) {
        BlockPos feet = BlockPos.m_274446_(spot);
        // The point two blocks above the feet must see the sky.
        if (!level.m_45527_(feet.m_6630_(2))) {
            return false;
        }
        return trunkNear(level, spot, radius) == null;
    }

    /** Whether the whole body can be seen from the player's eye without anything solid in between. */
    static boolean fullyVisible(ServerPlayer player, Vec3 feet, double height) {
        Vec3 eye = player.m_146892_();
        // Three sample heights at 0.3, half and 0.9 of the height. Sight between the samples is
        // not checked.
        return Gaze.canSee(player.m_9236_(), eye, feet.m_82520_(0, 0.3, 0))
                && Gaze.canSee(player.m_9236_(), eye, feet.m_82520_(0, height * 0.5, 0))
                && Gaze.canSee(player.m_9236_(), eye, feet.m_82520_(0, height * 0.9, 0));
    }

    /** Which side of the line from the player to a point a direction points to: 1 or -1. */
    static int screenSide(ServerPlayer player, Vec3 at, Vec3 dir) {
        double fx = at.f_82479_ - player.m_20185_();
        double fz = at.f_82481_ - player.m_20189_();
        // Example: player at the origin, at = (0, 10) in x and z, dir = (1, 0) gives cross = -10,
        // so -1.
        double cross = -fz * dir.f_82479_ + fx * dir.f_82481_;
        // A direction along the line itself counts as 1.
        return cross >= 0 ? 1 : -1;
    }
}
