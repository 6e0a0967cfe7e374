/*
 * Keeps at most one running appearance per player and schedules rolls against the level's game
 * time. Each tick it works out eligibility; a running appearance is ticked with mustLeave set when
 * ineligible, and when it ends a cooldown is scheduled. With nothing running, ineligibility clears
 * the schedule, the first eligible tick sets a delayed first roll, and each roll sets the next
 * retry before a chance test decides whether choose picks a variant by location and phase. force
 * and dismissNow let other code replace or end the current appearance.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.story.Phase5Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.county.Broadcast;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Per-player roll loop for ambient appearances. Every few hundred ticks it
 * evaluates eligibility, caps at one appearance at a time, and picks an
 * appearance by context and phase.
 */
public final class UnknownDirector {
    /**
     * Base chance per roll before Rules.chance adjusts it; CURFEW_CHANCE replaces it in open air
     * at night after the broadcast.
     */
    public static final float APPEAR_CHANCE = 0.60f;
    public static final float CURFEW_CHANCE = 0.75f;
    public static final int FIRST_ROLL_MIN = 200;
    public static final int FIRST_ROLL_SPREAD = 200;
    public static final int RETRY_MIN = 160;
    public static final int RETRY_SPREAD = 100;
    /**
     * After an appearance ends the next roll waits 900 to 1799 ticks, scaled by Rules.spacing.
     */
    public static final int COOLDOWN_MIN = 900;
    public static final int COOLDOWN_SPREAD = 900;

    @Nullable private AmbientAppearance current;
    /**
     * Zero means unprimed: the next eligible tick sets a first-roll time instead of rolling.
     */
    private long nextRollAt;

    public void tick(ServerPlayer player, PlayerStory story, StorySession session) {
        ServerLevel level = player.f_8924_.m_129783_();
        long now = level.m_46467_();
        boolean eligible = eligible(player, story, session, level.m_46468_());
        RandomSource random = player.m_217043_();

        if (current != null) {
            // A running appearance keeps ticking while ineligible, only told it must leave; it is
            // dropped once its tick returns false.
            if (!current.tick(player, !eligible)) {
                current = null;
                nextRollAt = now + Rules.spacing(player.f_8924_,
                                COOLDOWN_MIN + random.m_188503_(COOLDOWN_SPREAD));
            }
            return;
        }
        if (!eligible) { nextRollAt = 0; return; } // re-prime after a break instead of instant catch-up
        // For example, at now = 1000 the first roll lands between 1200 and 1399.
        if (nextRollAt == 0) { nextRollAt = now + FIRST_ROLL_MIN + random.m_188503_(FIRST_ROLL_SPREAD); return; }
        if (now < nextRollAt) return;
        // The retry is scheduled before the chance test, so a failed roll or a null choice waits
        // 160 to 259 ticks.
        nextRollAt = now + RETRY_MIN + random.m_188503_(RETRY_SPREAD);

        // After the broadcast, open-air nights past curfew raise the chance.
        boolean openAir = !WorldUtil.isRoofed(player.m_9236_(), player.m_20183_().m_7494_());
        boolean night = StoryTime.timeOfDay(level.m_46468_()) >= Broadcast.CURFEW;
        float baseChance = openAir && night && story.broadcastDone ? CURFEW_CHANCE : APPEAR_CHANCE;
        // The roll succeeds when the draw is at most the adjusted chance.
        if (random.m_188501_() > Rules.chance(player.f_8924_, baseChance)) return;
        // choose may return null, leaving current empty until the retry already scheduled.
        current = choose(player, story, random);
    }

    /** Numeric phase for the weight tables, counting from 1. */
    private static int phaseNumber(PlayerStory story) {
        return story.phase.ordinal() + 1;
    }

    private static boolean eligible(ServerPlayer player, PlayerStory story, StorySession session, long dayTime) {
        // From Phase 2 onwards, or once Phase 5 is armed.
        boolean afterAnswer = story.phase == StoryPhase.PHASE_2 || story.phase == StoryPhase.PHASE_3
                || story.phase == StoryPhase.PHASE_4 || story.isPhase5(Phase5Stage.ARMED)
                || story.phase == StoryPhase.AFTERMATH;

        // Besides the phase it needs an idle session, the overworld and the player checks, plus
        // either the unknown hours or being underground.
        return afterAnswer
                && session.isIdle()
                && WorldUtil.inOverworld(player)
                && player.m_6084_() && !player.m_5803_()
                && !player.m_5833_()
                && (StoryTime.isUnknownHours(dayTime) || WorldUtil.isUnderground(player));
    }

    /** A drawn appearance type and its relative weight. */
    private record Choice(int weight, Function<ServerPlayer, AmbientAppearance> start) {}

    /** Weighted draw among context-valid variants; variants that fail to start are dropped and the draw repeats. */
    @Nullable
    private static AmbientAppearance choose(ServerPlayer player, PlayerStory story, RandomSource random) {
        int phase = phaseNumber(story);
        List<Choice> pool = new ArrayList<>();
        // Being underground wins over roofed and outdoor checks, so only CavePeek is drawn there.
        if (WorldUtil.isUnderground(player)) {
            pool.add(new Choice(1, CavePeek::tryStart));
            return tryChoices(player, random, pool);
        }
        boolean roofed = WorldUtil.isRoofed(player.m_9236_(), player.m_20183_().m_7494_());
        if (roofed) {
            pool.add(new Choice(2, DoorwayWatch::tryStart));
            // Indoors, window appearances join from phase 3.
            if (phase >= 3) pool.add(new Choice(3, WindowWatch::tryStart));
            return tryChoices(player, random, pool);
        }

        // Outdoors; more variants join in later phases.
        pool.add(new Choice(3, TreePeek::tryStart));
        pool.add(new Choice(3, TreelineWatcher::tryStart));
        pool.add(new Choice(3, TallSway::tryStart));
        // A field figure not yet seen is weighted higher than one already seen.
        pool.add(new Choice(story.fieldFigureSeen ? 2 : 6, FieldFigure::tryStart));
        pool.add(new Choice(2, PerchedWinged::tryStart));
        if (phase >= 3) {
            pool.add(new Choice(2, Crawler::tryStart));
            pool.add(new Choice(2, HaloDrift::tryStart));
        }
        if (phase >= 4) pool.add(new Choice(2, CloseEncounter::tryStart));
        return tryChoices(player, random, pool);
    }

    @Nullable
    private static AmbientAppearance tryChoices(ServerPlayer player, RandomSource random, List<Choice> pool) {
        // At most four draws; a variant that fails to start is removed so it cannot be drawn
        // again.
        for (int i = 0; i < 4 && !pool.isEmpty(); i++) {
            int total = 0;
            for (Choice c : pool) total += c.weight;
            // For weights 3, 3, 3 the total is 9; a roll of 4 leaves 1 after the first and -2
            // after the second, so the second is picked. Since roll is below total a pick is
            // always found.
            int roll = random.m_188503_(total);
            Choice picked = pool.get(0);
            for (Choice c : pool) {
                roll -= c.weight;
                if (roll < 0) { picked = c; break; }
            }
            pool.remove(picked);
            AmbientAppearance result = picked.start.apply(player);
            if (result != null) return result;
        }
        return null;
    }

    /** Force-start a specific appearance type, dismissing any current one first. */
    public boolean force(ServerPlayer player, Function<ServerPlayer, AmbientAppearance> start) {
        // The current appearance is dismissed even if start then returns null, leaving none
        // running.
        dismissNow();
        current = start.apply(player);
        return current != null;
    }

    public boolean isActive() { return current != null; }

    @Nullable
    public AmbientAppearance current() { return current; }

    public void dismissNow() {
        if (current != null) {
            current.dismissNow();
            current = null;
        }
    }
}
