package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.county.DayOne;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Daily chores on the farm: the first afternoon's tasks, each morning's list,
 * locking up in the evening and resting once everything is done.
 */
public final class MulberryDays {

    private static final String PLANNED_DAY = "choreDay";
    private static final String LOCK_ASKED = "lockAsked";
    private static final String AFTERNOON = "afternoonChores";

    /** Outdoor afternoon chores are only handed out before this time of day. */
    private static final int AFTERNOON_OUTSIDE_UNTIL = 8_000;
    /** No afternoon chores are handed out from this time of day on. */
    private static final int AFTERNOON_UNTIL = 10_000;

    private MulberryDays() {}

    /**
     * Hands out the first afternoon's chores once, if there is a farm and it is
     * not too late in the day.
     */
    public static boolean afternoon(ServerPlayer lead, PlayerStory story) {
        // Runs at most once per story: the flag is set before anything is handed out.
        if (CountyWorld.farm(lead.f_8924_) == null
                || V1.flag(story, AFTERNOON)) {
            return false;
        }
        int tod = StoryTime.timeOfDay(lead.f_8924_.m_129783_().m_46468_());
        if (tod >= AFTERNOON_UNTIL) {
            return false;
        }
        // Set before the chores are planned, so a second call on the same tick does nothing.
        V1.setFlag(story, AFTERNOON, true);
        StoryManager.session(lead).events.later(60, () -> StoryText.you(lead, "you.mulberry_county.afternoon_chores"));

        List<String> chores = new ArrayList<>();
        // Marking the keys as given stops chores() from adding them again on a later night.
        if (!hasKeys(lead)) {
            chores.add("keys");
            V1.setCounter(story, "keysGiven", 1);
        }
        // Example: at 9_000 there is no hay or trough, only keys, if nobody holds them, and
        // candles.
        if (tod < AFTERNOON_OUTSIDE_UNTIL) {
            chores.add("hay");
            chores.add("trough");
        }
        chores.add("candles");
        Tasks.plan(lead, story, chores);
        return true;
    }

    public static void tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        Farm farm = CountyWorld.farm(lead.f_8924_);
        if (farm == null || story.chores != DayOne.DONE) {
            return;
        }
        ServerLevel level = lead.f_8924_.m_129783_();
        int tod = StoryTime.timeOfDay(level.m_46468_());
        int night = Rules.night(lead.f_8924_);

        // Tasks are checked once every 20 ticks rather than every tick.
        if (lead.f_19797_ % 20 == 0) {
            Tasks.check(lead, story, session);
        }

        // First night: hand out the afternoon chores once nothing else is going on.
        if (night == 1 && !V1.flag(story, AFTERNOON) && lead.f_19797_ % 20 == 0
                && session.isIdle() && (story.objective == null || story.objective.isEmpty())) {
            // Returning keeps the chores handed out this tick from meeting any other check below.
            if (afternoon(lead, story)) {
                return;
            }
        }

        // Benson's evening visit, once, after the broadcast and the scream.
        if (!V1.flag(story, "bensonDone") && story.bensonCalled && night <= 3
                && tod >= 14_500 && tod < 20_000 && story.broadcastDone
                && (story.screamPlayed || story.phase.ordinal() > StoryPhase.PHASE_2.ordinal())
                && session.isIdle() && session.county.isHome(lead)
                && story.phase != StoryPhase.PHASE_3) {
            BensonVisit visit = BensonVisit.start(lead, session);
            // A visit that cannot start is tried again on later ticks while the conditions hold.
            if (visit != null) {
                session.events.start(lead, visit);
                return;
            }
        }

        // The morning chores, once per day from the second night on.
        if (tod >= 300 && tod < 9_000
                && V1.counter(story, PLANNED_DAY) != night && night >= 2) {
            if (session.isIdle()) {
                V1.setCounter(story, PLANNED_DAY, night);
                // The bikes flag is cleared before the bikes are placed, so they appear only once.
                if (V1.flag(story, "bikes")) {
                    V1.setFlag(story, "bikes", false);
                    BensonVisit.placeBikes(level, farm);
                    session.events.later(200, () ->
                            StoryText.you(lead, "you.mulberry_county.benson_bikes"));
                }
                Tasks.plan(lead, story, chores(lead, story, night));
                StoryText.you(lead, "you.mulberry_county.new_chores");
                return;
            }
        }

        // Evening: ask once per night to lock up, if someone has the keys.
        if (tod >= 10_500 && tod < 13_000 && V1.counter(story, LOCK_ASKED) != night
                && hasKeys(lead)) {
            V1.setCounter(story, LOCK_ASKED, night);
            Tasks.append(lead, story, "lock");
        }

        // Everything done: offer a rest, once per night, once today's chores are planned.
        if (Tasks.allDone(story) && tod < 9_500
                && (night >= 2 ? V1.counter(story, PLANNED_DAY) == night : V1.flag(story, AFTERNOON))
                && V1.counter(story, "restOffered") != night && session.isIdle()
                && (story.objective == null || story.objective.isEmpty())) {
            V1.setCounter(story, "restOffered", night);
            Tasks.append(lead, story, "rest");
        }
    }

    /** The chore list for the given night. */
    private static List<String> chores(ServerPlayer lead, PlayerStory story, int night) {
        List<String> chores = new ArrayList<>();
        // A pending message puts the machine chore first.
        if (AnsweringMachine.pending(lead, story) != null) {
            chores.add("machine");
        }
        chores.add("mail");
        switch (night) {
            case 2 -> {
                if (!hasKeys(lead)) {
                    chores.add("keys");
                }
                chores.add("feed");
                chores.add("firewood");
            }
            case 3 -> {
                chores.add("fence");
                chores.add("trash");
                chores.add("feed");
            }
            case 4 -> {
                chores.add("claws");
                if (story.breakInWindow != null || V1.pos(story, "lastSmash") != null) {
                    chores.add("window");
                }
                chores.add("feed");
            }
            // Only nights of 5 or more reach here, since tick() plans lists from night 2 on.
            default -> {
                // Later nights: up to three random chores from the pool.
                List<String> pool = new ArrayList<>(List.of("feed", "firewood", "fence", "trash", "claws"));
                RandomSource random = lead.m_217043_();
                for (int i = 0; i < 3 && !pool.isEmpty(); i++) {
                    // Picks without repeats, so the three chores are always distinct.
                    chores.add(pool.remove(random.m_188503_(pool.size())));
                }
            }
        }
        // The keys are handed out at most once if nobody has them.
        if (!hasKeys(lead) && !chores.contains("keys") && night > 2
                && V1.counter(story, "keysGiven") == 0) {
            // Index 1 always exists because the mail chore is always in the list. The keys go
            // after the first item, which is the machine or the mail.
            chores.add(1, "keys");
            V1.setCounter(story, "keysGiven", 1);
        }
        if (chores.contains("keys")) {
            V1.setCounter(story, "keysGiven", 1);
        }
        return chores;
    }

    private static boolean hasKeys(ServerPlayer lead) {
        // True if any member of the lead's group has the keys item in their inventory.
        for (ServerPlayer m : StoryGroups.members(lead)) {
            if (m.m_150109_().m_36063_(ModItems.KEYS.get().m_7968_())) {
                return true;
            }
        }
        return false;
    }
}
