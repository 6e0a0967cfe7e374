package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A dark, full-body silhouette standing still in the dark. It only spawns
 * behind the player or off to the side. Once it has been looked at for a
 * while it vanishes as the player turns away; if never looked at it leaves
 * after a time. It fades when approached and never moves toward the player.
 */
public final class CloseEncounter extends AmbientAppearance {

    private static final double VIEW_HALF_ANGLE = 35.0;
    private static final double FADE_DISTANCE = 5.0;

    private boolean fading;
    private int fadeTicks;
    private int seenTicks;
    private int unseenTicks;

    private CloseEncounter(final UnknownEntity unknown) {
        super(unknown);
    }

    @Nullable
    public static CloseEncounter tryStart(final ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        Vec3 look = Motion.flatLook(player);
        Vec3 eye = player.m_146892_();
        // 24 random directions; any within 75 degrees of the flat look is skipped.
        for (int i = 0; i < 24; ++i) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            // The dot product is clamped to [-1, 1] so rounding can never make acos return NaN.
            double diff = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dir.m_82526_(look)))));
            if (diff < 75.0) {
                continue; // must start behind the player or to the side
            }
            // Spawn distance is 9.5 to 10.5 blocks.
            double dist = 9.5 + random.m_188500_();
            double x = player.m_20185_() + dir.f_82479_ * dist;
            double z = player.m_20189_() + dir.f_82481_ * dist;
            // NaN means no ground was found; a height more than 4 blocks off the player's is also
            // rejected.
            double y = WorldUtil.groundY(level, x, z, player.m_20186_(), 3);
            if (Double.isNaN(y) || Math.abs(y - player.m_20186_()) > 4.0) {
                continue;
            }
            BlockPos feet = BlockPos.m_274561_(x, y, z);
            // Dark at feet and two blocks up, and three points along the body must all be visible
            // from the eye.
            if (WorldUtil.blockLight(level, feet) > AmbientAppearance.SPAWN_LIGHT_LIMIT
                    || WorldUtil.blockLight(level, feet.m_6630_(2)) > AmbientAppearance.SPAWN_LIGHT_LIMIT
                    || !Gaze.canSee(level, eye, new Vec3(x, y + 0.3, z))
                    || !Gaze.canSee(level, eye, new Vec3(x, y + 1.5, z))
                    || !Gaze.canSee(level, eye, new Vec3(x, y + 2.7, z))) {
                continue;
            }
            UnknownEntity entity = Motion.spawnUnknown(level, new Vec3(x, y, z),
                    Apparition.UNKNOWN_FULL_BODY, ApparitionAnim.SWAY, player);
            entity.setSide(random.m_188499_() ? 1 : -1);
            return new CloseEncounter(entity);
        }
        return null;
    }

    @Override
    protected boolean update(final ServerPlayer player, final boolean mustLeave) {
        if (this.fading) {
            // 15 fade ticks, then dismiss.
            return ++this.fadeTicks <= ApparitionGeometry.FADE_OUT_TICKS || this.finish();
        }
        Vec3 body = this.unknown.m_20182_().m_82520_(0.0, 1.5, 0.0);
        // seenTicks is never reset, while unseenTicks resets whenever in view: leaving needs 20
        // seen ticks in total, then 10 consecutive unseen.
        if (Gaze.isInView(player, body, VIEW_HALF_ANGLE)) {
            ++this.seenTicks;
            this.unseenTicks = 0;
        } else {
            ++this.unseenTicks;
        }
        // Spotted, held for a while, and now out of sight: leave.
        if (this.seenTicks >= 20 && this.unseenTicks >= 10) {
            this.leaveMark(player, 0.3f);
            return this.finish();
        }
        double dx = player.m_20185_() - this.unknown.m_20185_();
        double dz = player.m_20189_() - this.unknown.m_20189_();
        // Horizontal distance only, compared squared against 5 blocks.
        boolean tooClose = dx * dx + dz * dz < FADE_DISTANCE * FADE_DISTANCE;
        // 120 * 20 = 2400 ticks. Fading takes precedence over the unseen exit after 1200 ticks.
        if (tooClose || mustLeave || this.tooBright() || this.ticks > 120 * 20) {
            this.fading = true;
            this.unknown.setAnim(ApparitionAnim.FADE_OUT);
        } else if (this.seenTicks == 0 && this.ticks > 60 * 20) {
            // Never looked at for a minute: quietly leave.
            return this.finish();
        }
        return true;
    }
}
