/*
 * Needs the player already inside a valid house found by HouseScanner, then picks at random one of
 * its window groups whose outer centre is dark, at least 70 off the player's view and visible from
 * the eye, and spawns a window body there facing outward. Each update moves from RISE to WATCH
 * after the rise time; in both, looking at the face from inside the house builds gaze, with short
 * gaps forgiven. Sixty ticks of gaze makes it swipe; otherwise having to leave, brightness, the
 * player leaving the house or a long watch sinks it, but only once gaze is zero. SWIPE and SINK
 * finish after their animation times.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.house.HouseScanner;
import com.quanevio.mulberry_county.story.house.WindowPeek;
import com.quanevio.mulberry_county.world.WorldUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * The Unknown rises outside a window of the house the player is in. If the
 * player stares at it long enough it swipes and is gone; otherwise, once it has
 * to leave and is not being watched, it sinks back out of sight.
 */
public final class WindowWatch extends AmbientAppearance {
    private static final int GAZE_REQUIRED = 60; // ticks of sustained staring
    /**
     * Up to 4 missed ticks keep the gaze count; the fifth consecutive miss resets both counters.
     */
    private static final int GRACE = 4;          // forgive tiny head tracking gaps
    private static final int MAX_WATCH_TICKS = 900;

    private enum State { RISE, WATCH, SWIPE, SINK }

    /**
     * The house scanned at spawn is reused for every inside check; it is not rescanned.
     */
    private final House house;
    private State state = State.RISE;
    private int stateTicks;
    private int gaze;
    private int miss;

    private WindowWatch(UnknownEntity unknown, House house) {
        super(unknown);
        this.house = house;
    }

    @Nullable
    public static WindowWatch tryStart(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos at = player.m_20183_();
        House house = HouseScanner.scan(level, at);
        // Returns null unless the house is valid and contains the player's block position.
        if (!house.isValid() || !house.isInside(at)) return null; // must already be indoors

        Vec3 eye = player.m_146892_();
        List<House.WindowGroup> usable = new ArrayList<>();
        for (House.WindowGroup group : house.windowGroups()) {
            Vec3 probe = group.outerCenter();
            if (WorldUtil.blockLight(level, BlockPos.m_274446_(probe)) > AmbientAppearance.SPAWN_LIGHT_LIMIT) continue; // not in lit spots
            if (Gaze.angleTo(player, probe) < 70) continue; // would pop into view right away
            if (!Gaze.canSee(level, eye, probe)) continue;
            usable.add(group);
        }
        if (usable.isEmpty()) return null;

        RandomSource random = player.m_217043_();
        // Chooses one usable window group at random and passes a random boolean to WindowPeek.of.
        WindowPeek peek = WindowPeek.of(usable.get(random.m_188503_(usable.size())), random.m_188499_());
        UnknownEntity body = Motion.spawnUnknown(level, peek.peekPos(), Apparition.UNKNOWN_WINDOW,
                ApparitionAnim.WINDOW_RISE, player);
        body.setAnchor(peek.anchor());
        body.setFacing(peek.outward());
        body.setSide(peek.side());
        return new WindowWatch(body, house);
    }

    @Override
    protected void flee(ServerPlayer player) {
        shriek(player);
        // Only rising or watching switches to the swipe; a sinking figure keeps sinking, though
        // the shriek still plays.
        if (state == State.RISE || state == State.WATCH) {
            state = State.SWIPE;
            stateTicks = 0;
            unknown.setAnim(ApparitionAnim.WINDOW_SWIPE);
        }
    }

    @Override
    protected boolean update(ServerPlayer player, boolean mustLeave) {
        stateTicks++;
        switch (state) {
            case RISE, WATCH -> {
                // The switch to WATCH sets no new animation, so the rise animation is left to run
                // on.
                if (state == State.RISE && stateTicks >= ApparitionGeometry.WINDOW_RISE_TICKS) {
                    state = State.WATCH;
                    stateTicks = 0;
                }
                // Gaze is tracked while rising too.
                boolean inHouse = house.isInside(player.m_20183_());
                Vec3 face = unknown.visualFor(player.m_146892_()).center();
                // Looking only counts while the player is inside the house.
                boolean looking = inHouse && Gaze.isLookingAt(player, face, 0.35);
                if (looking) { gaze++; miss = 0; }
                else if (gaze > 0 && ++miss > GRACE) { gaze = 0; miss = 0; }

                if (gaze >= GAZE_REQUIRED) {
                    state = State.SWIPE;
                    stateTicks = 0;
                    unknown.setAnim(ApparitionAnim.WINDOW_SWIPE);
                } else if (gaze == 0 && (mustLeave || tooBright() || !inHouse || ticks > MAX_WATCH_TICKS)) {
                    state = State.SINK;
                    stateTicks = 0;
                    unknown.setAnim(ApparitionAnim.WINDOW_SINK);
                }
            }
            case SWIPE -> { if (stateTicks > ApparitionGeometry.WINDOW_SWIPE_TICKS) return finish(); }
            case SINK -> { if (stateTicks > ApparitionGeometry.WINDOW_SINK_TICKS) return finish(); }
        }
        return true;
    }
}
