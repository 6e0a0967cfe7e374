/*
 * Holds one lead player's event state: at most one LiveEvent, a queue of delayed actions timed by
 * an internal tick counter, and the running Thoughts and NewScares systems. Each tick advances the
 * counter, runs due actions, then ticks the live event, dropping it when it finishes or throws.
 * Every 40 ticks markers and the shoe upgrade are refreshed; after that, only when the lead is in
 * the overworld and m_6084_ holds, the mode script, scares and thoughts run in that order.
 * Interactions go to the live event before Tasks.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.network.S2CMarkerPacket;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Server-side glue: one optional {@link LiveEvent} at a time, plus the
 * continuous systems (scares, thoughts, mode scripts) that run alongside it.
 * {@code lastMarkers} keeps the most recent {@link S2CMarkerPacket}.
 */
public final class V1Events {

    public final Thoughts thoughts = new Thoughts();
    public final NewScares scares = new NewScares();

    /**
     * Null means idle; isBusy and blocksSleep read only this field.
     */
    @Nullable public LiveEvent live;
    @Nullable public S2CMarkerPacket lastMarkers;

    public boolean isBusy() {
        return live != null;
    }

    public boolean blocksSleep() {
        return live != null && live.blocksSleep();
    }

    /** Become the active event, cleanly replacing any previous one. */
    public void start(ServerPlayer lead, LiveEvent event) {
        // An exception from dispose is not caught here, so the old event then stays in live.
        if (live != null) live.dispose(lead);
        live = event;
    }

    /* ---- Deferred actions (run from tick()) ---- */

    private record Pending(int at, Runnable action) { }

    /**
     * Each entry stores an absolute clock value, not a delay.
     */
    private final List<Pending> pending = new ArrayList<>();
    private int clock;

    public void later(int delay, Runnable action) {
        // Delay is clamped to at least 1: at clock 10, later(0, a) and later(1, a) both run on the
        // next tick, and later(5, a) runs when clock reaches 15.
        pending.add(new Pending(clock + Math.max(1, delay), action));
    }
    /**
     * Lets dispose(null) still hand the live event a player.
     */
    @Nullable private ServerPlayer lastLead;

    private void tickPending() {
        if (pending.isEmpty()) return;
        // Due actions are collected first and run after removeIf, so an action that calls later()
        // cannot change the list mid-iteration; its new entry waits at least one tick.
        List<Runnable> due = new ArrayList<>();
        pending.removeIf(p -> {
            if (clock >= p.at()) { due.add(p.action()); return true; }
            return false;
        });
        for (Runnable r : due) {
            try {
                r.run();
            } catch (RuntimeException e) {
                MulberryCounty.LOGGER.error("A delayed 1.0.0 action failed", e);
            }
        }
    }

    public void tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        clock++;
        lastLead = lead;
        tickPending();
        if (live != null) {
            try {
                // A false return ends the event without calling dispose.
                if (!live.tick(lead, story, session)) live = null;
            } catch (RuntimeException e) {
                MulberryCounty.LOGGER.error("A 1.0.0 event failed; it is stopped", e);
                // On a throw, cleanup is attempted and live is cleared.
                safeDispose(lead);
            }
        }
        // The clock starts at 0, so the first refresh happens on the 40th tick.
        if (clock % 40 == 0) {
            Markers.refresh(lead, story);
            if (WorldUtil.inOverworld(lead)) Upgrades.tickShoe(lead, story);
        }
        // Pending actions, the live event and markers above still ran this tick.
        if (!WorldUtil.inOverworld(lead) || !lead.m_6084_()) return;
        switch (Rules.mode(lead.f_8924_)) {
            case STRANDED -> StrandedScript.tick(lead, story, session);
            case MULBERRY_COUNTY -> MulberryDays.tick(lead, story, session);
            case NORMAL_MODE -> FreePlay.tick(lead, story, session);
            default -> { }
        }
        scares.tick(lead, story, session);
        thoughts.tick(lead, story, session);
    }

    /** Returns true when the live event or a task claimed the interaction. */
    public boolean onUse(ServerPlayer player, BlockPos pos, BlockState state) {
        if (live != null && live.onUse(player, pos)) return true;
        return Tasks.onUse(player, pos, state);
    }

    private void safeDispose(ServerPlayer lead) {
        if (live != null) {
            try {
                live.dispose(lead);
            } catch (RuntimeException ignored) {
                // disposal must not throw past us
            }
            live = null;
        }
    }

    /** Best-effort clean removal of the live event, pending actions and scares. */
    public void dispose(@Nullable ServerPlayer lead) {
        ServerPlayer who = lead != null ? lead : lastLead;
        if (live != null && who != null) safeDispose(who);
        live = null;
        lastMarkers = null;
        // Queued actions are dropped without running.
        pending.clear();
        scares.dispose();
    }
}
