/*
 * Places a full-body Unknown standing still near a tree trunk, in a distance band that narrows as
 * the player's watcher step grows, and records the sighting with Upgrades.watcherSeen. Each update
 * runs WATCH, STEP_BACK and FADE in order: enough ticks in view or the player coming within
 * tooClose makes it glide to a point 4 blocks further from the player, leave a mark and fade.
 * Having to leave, brightness or a long watch fades it straight from WATCH. FADE finishes once the
 * fade-out time has passed.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.v1.Upgrades;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The Unknown stands among the trees. Not hidden — still. Once it has been
 * watched long enough or the player comes close, it steps back into the trees
 * and fades.
 */
public final class TreelineWatcher extends AmbientAppearance {
    private static final int SEEN_TICKS = 50;
    /**
     * Upper bound on the approach distance; the constructor keeps the smaller of this and the
     * value passed in.
     */
    private static final double TOO_CLOSE = 26;
    private static final int MAX_WATCH_TICKS = 2400;

    private enum State { WATCH, STEP_BACK, FADE }

    /**
     * Glide target fixed at spawn: 4 blocks past the spot, horizontally away from the player.
     */
    private final Vec3 into;
    private final double tooClose;
    private State state = State.WATCH;
    private int stateTicks;
    private int seen;

    private TreelineWatcher(UnknownEntity unknown, Vec3 into, double tooClose) {
        super(unknown);
        this.into = into;
        this.tooClose = Math.min(TOO_CLOSE, tooClose);
    }

    @Nullable
    public static TreelineWatcher tryStart(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The step is capped at 4 so the distances below do not shrink further.
        int tier = Math.min(4, Upgrades.watcherStep(player));
        // Higher steps let it appear closer.
        double minSpawn = 35.0 - tier * 4.75;
        // For example tier 0 gives a 35 to 60 block band and tier 4 gives 16 to 26.
        double maxSpawn = 60.0 - tier * 8.5;

        for (int attempt = 0; attempt < 8; attempt++) {
            Vec3 spot = Spots.aroundPlayer(player, minSpawn, maxSpawn, 35.0, 4);
            // A null spot ends the search at once instead of trying again.
            if (spot == null) return null;
            BlockPos trunk = Spots.trunkNear(level, spot, 4);
            if (trunk == null) continue; // Only appears out of trees.
            if (!Spots.fullyVisible(player, spot, Apparition.UNKNOWN_FULL_BODY.height())) continue;

            // Y is zeroed before normalising, so the step-back direction stays horizontal.
            Vec3 away = spot.m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_();
            UnknownEntity body = Motion.spawnUnknown(level, spot, Apparition.UNKNOWN_FULL_BODY,
                    ApparitionAnim.STILL, player);
            body.setSide(player.m_217043_().m_188499_() ? 1 : -1);

            Upgrades.watcherSeen(player);
            // tooClose is max(10, minSpawn - 9): tier 0 gives 26 and tier 4 gives 16 - 9 = 7,
            // raised to 10.
            return new TreelineWatcher(body, spot.m_82549_(away.m_82490_(4)), Math.max(10, minSpawn - 9));
        }
        return null;
    }

    @Override
    protected boolean update(ServerPlayer player, boolean mustLeave) {
        stateTicks++;
        switch (state) {
            case WATCH -> {
                Vec3 chest = unknown.m_20182_().m_82520_(0, 1.5, 0);
                // seen adds up over the whole watch and is not reset when the figure leaves view.
                if (Gaze.isInView(player, chest, 12.0)) seen++;
                // Approach is checked before leaving, so a close player triggers the step back
                // even when it must leave.
                if (seen >= SEEN_TICKS || unknown.m_20270_(player) < tooClose) {
                    state = State.STEP_BACK;
                    stateTicks = 0;
                } else if (mustLeave || tooBright() || ticks > MAX_WATCH_TICKS) {
                    fade();
                }
            }
            case STEP_BACK -> {
                // Fades once glide reports arrival or after 40 ticks, whichever comes first.
                if (Motion.glide(unknown, into, 0.08) || stateTicks > 40) {
                    leaveMark(player, 0.25f);
                    fade();
                }
            }
            case FADE -> {
                if (stateTicks > ApparitionGeometry.FADE_OUT_TICKS) return finish();
            }
        }
        return true;
    }

    private void fade() {
        state = State.FADE;
        stateTicks = 0;
        unknown.setAnim(ApparitionAnim.FADE_OUT);
    }
}
