package com.quanevio.mulberry_county.story.house;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Precomputed positions for looking through one {@link House.WindowGroup}, anchored at one of its
 * lower corners.
 */
public record WindowPeek(BlockPos anchor, Direction outward, int side,
                         Vec3 peekPos,   // close to the glass, shifted slightly sideways
                         Vec3 standPos,  // further out, diagonally off the corner
                         Vec3 frontPos,  // in front of the group's center, lower
                         Vec3 cuePos) {
    /** Distance from the anchor's bottom center to the glass position, along the outward direction. */
    public static final double GLASS_OFFSET = 0.62;

    /** The glass position in front of the anchor. */
    public Vec3 glassPos() {
        Vec3 c = Vec3.m_82539_(anchor);
        // Worked example: 0.62 along outward from the anchor's bottom centre, raised 0.02. The
        // perpendicular axis stays unchanged, since one step component is 0.
        return c.m_82520_(outward.m_122429_() * GLASS_OFFSET, 0.02, outward.m_122431_() * GLASS_OFFSET);
    }

    public static WindowPeek of(House.WindowGroup group, boolean leftCorner) {
        Direction out = group.outward();
        Direction right = group.insideRight();
        // A left corner shifts the opposite way to a right one, so both sides move away from the
        // group.
        Direction sideDir = leftCorner ? right.m_122424_() : right;
        BlockPos corner = group.bottomCorner(leftCorner);
        Vec3 c = Vec3.m_82539_(corner);
        BlockPos anchor = corner.m_7949_();
        Vec3 peek = c.m_82520_(out.m_122429_() * 0.98 + sideDir.m_122429_() * 0.1, 0.02, out.m_122431_() * 0.98 + sideDir.m_122431_() * 0.1);
        // 1.4 out and 1.4 sideways puts the stand point about 1.98 blocks diagonally from the
        // corner.
        Vec3 stand = c.m_82520_(out.m_122429_() * 1.4 + sideDir.m_122429_() * 1.4, 0, out.m_122431_() * 1.4 + sideDir.m_122431_() * 1.4);
        Vec3 center = group.center();
        // Straight in front of the group's center, 1.15 lower.
        Vec3 front = new Vec3(center.f_82479_ + out.m_122429_() * 0.72, center.f_82480_ - 1.15, center.f_82481_ + out.m_122431_() * 0.72);
        // side is 1 for the left corner and −1 for the right.
        return new WindowPeek(anchor, out, leftCorner ? 1 : -1, peek, stand, front, group.outerCenter());
    }
}
