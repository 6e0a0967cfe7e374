/*
 * Runs a standing figure through four states, advanced once per update call. STAND tracks whether
 * the player has the figure in view and how long they have looked away. CHOKE and SPLIT are
 * fixed-length timers, and FADE waits out the fade animation before returning finish(). tryStart
 * and spawnAt both wrap an entity from Motion.spawnOldMan, and stateTicks restarts at every state
 * change so each timer counts from its own entry. flee can cut STAND or CHOKE short by jumping
 * straight to SPLIT.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.OldManEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.county.SpineColumns;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A still figure standing far off on open ground. Once noticed, it steps nearer while
 * unwatched. Close enough, it chokes and splits apart into columns.
 */
public final class FieldFigure extends AmbientAppearance {

    /**
     * STAND switches to CHOKE once distance drops below this. Stepping stops once distance is
     * within 10 of it, so steps alone never bring the figure inside. For example, starting 50
     * away, three straight steps of STEP leave it about 26 away, and the player has to close the
     * rest.
     */
    private static final double CLOSE = 18.0;
    private static final int LOOK_AWAY_TICKS = 100;
    private static final double STEP = 8.0;
    private static final int MAX_STEPS = 3;
    /**
     * CHOKE lasts 50 updates and SPLIT lasts 14, so columns grow 64 updates after the choke
     * begins.
     */
    private static final int CHOKE_TICKS = 50;
    private static final int SPLIT_TICKS = 14;

    private enum State { STAND, CHOKE, SPLIT, FADE }

    private State state = State.STAND;
    private int stateTicks;
    /**
     * Counts updates in a row with the figure out of view. A glance resets it, and so does each
     * step, so steps are at least LOOK_AWAY_TICKS apart.
     */
    private int unseen;
    private int steps;
    /**
     * Set on the first glance and never cleared, so no step can happen before the figure has been
     * seen once.
     */
    private boolean seenOnce;

    private FieldFigure(OldManEntity unknown) {
        super(unknown);
    }

    @Nullable
    public static FieldFigure tryStart(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Makes up to eight attempts, and Spots.aroundPlayer makes its own 24 tries inside each. A
        // null from it ends the search at once. A candidate must be open to the sky, have no log
        // within 3 blocks, and be visible at three heights of the standing figure.
        for (int attempt = 0; attempt < 8; attempt++) {
            Vec3 spot = Spots.aroundPlayer(player, 45.0, 64.0, 45.0, 2);
            if (spot == null) {
                return null;
            }
            if (Spots.openField(level, spot, 3)
                    && Spots.fullyVisible(player, spot, Apparition.FIELD_STANDING.height())) {
                return new FieldFigure(Motion.spawnOldMan(level, spot, Apparition.FIELD_STANDING,
                        ApparitionAnim.STILL, player));
            }
        }
        return null;
    }

    /** Places the figure at a chosen spot, skipping random search. */
    public static FieldFigure spawnAt(ServerPlayer player, Vec3 spot) {
        return new FieldFigure(Motion.spawnOldMan(player.m_284548_(), spot,
                Apparition.FIELD_STANDING, ApparitionAnim.STILL, player));
    }

    @Override
    protected boolean update(ServerPlayer player, boolean mustLeave) {
        stateTicks++;
        switch (state) {
            case STAND -> {
                Vec3 chest = unknown.m_20182_().m_82520_(0, 1.0, 0);
                boolean looking = Gaze.isInView(player, chest, 25.0);
                // The story flag makes the spoken line play once per player story, while seenOnce
                // is only per instance.
                if (looking && !seenOnce) {
                    seenOnce = true;
                    PlayerStory story = StoryManager.story(player);
                    if (!story.fieldFigureSeen) {
                        story.fieldFigureSeen = true;
                        story.markDirty();
                        StoryText.you(player, "you.mulberry_county.who_is_that");
                    }
                }
                unseen = looking ? 0 : unseen + 1;

                double distance = unknown.m_20270_(player);
                // Distance is tested before the timeout, so a player inside CLOSE triggers the
                // choke even when mustLeave is set.
                if (distance < CLOSE) {
                    choke(player);
                    break;
                }
                if (mustLeave || ticks > 2400) {
                    fade();
                    break;
                }
                // A step needs a prior sighting, a full LOOK_AWAY_TICKS without a glance, fewer
                // than MAX_STEPS steps taken, and a distance above CLOSE + 10, which is 28.
                if (seenOnce && unseen >= LOOK_AWAY_TICKS && steps < MAX_STEPS && distance > CLOSE + 10) {
                    stepCloser(player);
                }
            }
            case CHOKE -> {
                if (stateTicks >= CHOKE_TICKS) {
                    split(player);
                }
            }
            case SPLIT -> {
                if (stateTicks >= SPLIT_TICKS) {
                    // SpineColumns.grow runs once, at the end of the split, just before the fade
                    // starts.
                    SpineColumns.grow(player, unknown.m_20183_(), player.m_217043_());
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

    private void stepCloser(ServerPlayer player) {
        Vec3 toward = player.m_20182_().m_82546_(unknown.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        Vec3 next = unknown.m_20182_().m_82549_(toward.m_82490_(STEP));
        // The new height comes from WorldUtil.groundY, searching from 3 above the figure's current
        // one. That lets a step follow rising ground.
        double groundY = WorldUtil.groundY(player.m_284548_(), next.f_82479_, next.f_82481_,
                unknown.m_20186_() + 3, 2);
        // NaN means no ground was found at the target. The figure stays put and the step is not
        // counted, but unseen still resets, so the next try waits another LOOK_AWAY_TICKS.
        if (!Double.isNaN(groundY)) {
            unknown.m_6027_(next.f_82479_, groundY, next.f_82481_);
            steps++;
        }
        unseen = 0;
    }

    private void choke(ServerPlayer player) {
        state = State.CHOKE;
        stateTicks = 0;
        unknown.setApparition(Apparition.FIELD_CHOKING);
        unknown.setAnim(ApparitionAnim.JITTER);
        StoryAudio.at(player, StorySound.CHOKING, unknown.m_20182_().m_82520_(0, 1.5, 0), 1.0f, 1.0f);
    }

    private void split(ServerPlayer player) {
        state = State.SPLIT;
        stateTicks = 0;
        unknown.setApparition(Apparition.FIELD_SPLIT);
        unknown.setAnim(ApparitionAnim.JITTER);
        StoryAudio.at(player, StorySound.UNKNOWN_RIPPED_APART, unknown.m_20182_().m_82520_(0, 1.5, 0), 1.0f, 1.0f);
    }

    private void fade() {
        state = State.FADE;
        stateTicks = 0;
        unknown.setAnim(ApparitionAnim.FADE_OUT);
    }

    @Override
    protected void flee(ServerPlayer player) {
        // Only STAND and CHOKE react. A figure already splitting or fading ignores flee, which
        // also keeps the split from starting twice.
        if (state == State.STAND || state == State.CHOKE) {
            shriek(player);
            split(player);
        }
    }
}
