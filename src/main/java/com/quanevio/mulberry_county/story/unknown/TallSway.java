/*
 * Drives a figure through WATCH, STEP_AWAY and FADE, one step per update. In WATCH it counts
 * in-view updates and, after each full CREEP_EVERY run unwatched, starts a glide of CREEP_STEP
 * toward the player. Enough sightings make it pick a hiding point behind the stored trunk.
 * STEP_AWAY glides there, calls leaveMark and fades, and FADE returns finish() after
 * FADE_OUT_TICKS. stateTicks restarts at each state change.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.story.Motion;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A tall swaying figure standing near a tree trunk. While unwatched it now and then
 * creeps a few blocks closer; once watched long enough it slips behind the trunk and
 * fades.
 */
public final class TallSway extends AmbientAppearance {

    private static final int SEEN_TICKS = 30;
    private static final int CREEP_EVERY = 200;
    private static final double CREEP_STEP = 3.0;
    private static final double MIN_DISTANCE = 16.0;

    private enum State { WATCH, STEP_AWAY, FADE }

    /**
     * Set from Spots.trunkNear at spawn, where tryStart rejects a null. beginStepAway still falls
     * back to unknown.m_20183_() if it is null.
     */
    private final @Nullable BlockPos trunk;
    private State state = State.WATCH;
    private int stateTicks;
    /**
     * The total of in-view updates during WATCH. It never decreases, so sightings add up across
     * breaks.
     */
    private int seen;
    /**
     * Counts unwatched updates in a row and is reset to 0 by each sighting.
     */
    private int unseen;
    /**
     * The target of a creep in progress, or null when no creep is running.
     */
    private @Nullable Vec3 creepTo;
    private Vec3 hideAt = Vec3.f_82478_;

    private TallSway(UnknownEntity unknown, @Nullable BlockPos trunk) {
        super(unknown);
        this.trunk = trunk;
    }

    @Nullable
    public static TallSway tryStart(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        for (int attempt = 0; attempt < 6; attempt++) {
            Vec3 spot = Spots.aroundPlayer(player, 22.0, 34.0, 60.0, 4);
            if (spot == null) {
                return null;
            }
            BlockPos trunk = Spots.trunkNear(level, spot, 3);
            if (trunk == null || !Spots.fullyVisible(player, spot, Apparition.TALL_UNKNOWN.height())) {
                continue;
            }
            UnknownEntity unknown = Motion.spawnUnknown(level, spot, Apparition.TALL_UNKNOWN,
                    ApparitionAnim.SWAY, player);
            unknown.setSide(player.m_217043_().m_188499_() ? 1 : -1);
            return new TallSway(unknown, trunk);
        }
        return null;
    }

    @Override
    protected boolean update(ServerPlayer player, boolean mustLeave) {
        stateTicks++;
        switch (state) {
            case WATCH -> {
                Vec3 chest = unknown.m_20182_().m_82520_(0, 1.8, 0);
                if (Gaze.isInView(player, chest, 30.0)) {
                    seen++;
                    unseen = 0;
                } else {
                    unseen++;
                }
                // The sighting check runs before the leave checks. Reaching SEEN_TICKS therefore
                // sends the figure behind the trunk even when the player is within 10 or mustLeave
                // is set.
                if (seen >= SEEN_TICKS) {
                    beginStepAway(player);
                    break;
                }
                if (mustLeave || tooBright() || ticks > 2400 || unknown.m_20270_(player) < 10.0) {
                    fade();
                    break;
                }
                // Only start inching closer while no one is looking.
                if (creepTo != null) {
                    // A started creep keeps gliding at 0.09 even if the player looks meanwhile. No
                    // new creep starts until Motion.glide reports arrival.
                    if (Motion.glide(unknown, creepTo, 0.09)) {
                        creepTo = null;
                    }
                    break;
                }
                // Creeps begin at unseen 200, 400 and so on, and only while the distance exceeds
                // 19. That way the 3-block step begins only with more than MIN_DISTANCE left after
                // it.
                if (unseen > 0 && unseen % CREEP_EVERY == 0
                        && unknown.m_20270_(player) > MIN_DISTANCE + CREEP_STEP) {
                    Vec3 toward = player.m_20182_().m_82546_(unknown.m_20182_()).m_82541_()
                            .m_82490_(CREEP_STEP);
                    // Only the outer components of toward are applied, so the creep target keeps
                    // the figure's current middle coordinate.
                    creepTo = unknown.m_20182_().m_82520_(toward.f_82479_, 0, toward.f_82481_);
                }
            }
            case STEP_AWAY -> {
                boolean arrived = Motion.glide(unknown, hideAt, 0.12);
                // The stateTicks > 50 cap ensures that a hideAt the glide never reaches still ends
                // in the fade.
                if (arrived || stateTicks > 50) {
                    leaveMark(player, 0.3f);
                    fade();
                }
            }
            case FADE -> {
                if (stateTicks > ApparitionGeometry.FADE_OUT_TICKS) {
                    return finish();
                }
            }
        }
        return true;
    }

    private void beginStepAway(ServerPlayer player) {
        state = State.STEP_AWAY;
        stateTicks = 0;
        // Move to the far side of the trunk, away from the player.
        BlockPos trunk = this.trunk != null ? this.trunk : unknown.m_20183_();
        Vec3 center = new Vec3(trunk.m_123341_() + 0.5, unknown.m_20186_(), trunk.m_123343_() + 0.5);
        Vec3 away = center.m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        // hideAt lies 1.2 past the trunk centre on the side opposite the player, at the height
        // taken from unknown.m_20186_().
        hideAt = center.m_82549_(away.m_82490_(1.2));
        // The side comes from the direction of the move to hideAt, as seen from the player.
        unknown.setSide(Spots.screenSide(player, unknown.m_20182_(),
                hideAt.m_82546_(unknown.m_20182_())));
    }

    private void fade() {
        state = State.FADE;
        stateTicks = 0;
        unknown.setAnim(ApparitionAnim.FADE_OUT);
    }
}
