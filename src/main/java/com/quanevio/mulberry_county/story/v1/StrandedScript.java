/*
 * Runs the stranded-mode story for one lead player, called every tick and keeping its progress in
 * the strandedStage counter and a set of named flags, counters and positions on the story. Stage 0
 * waits out the first 20 online ticks, then arrive builds the wake camp and sets stage 1. dayOne
 * moves to stage 2 at dusk, or earlier once the planned tasks are done. dayTwo places the crate
 * for stage 3, and laterDays builds the roadblock (4) and then the scientist's camp (5), with the
 * hikers, TV, phone calls and fake Chris gated by flags and by night numbers recorded along the
 * way. onTaskDone and onRead feed task completion back in, and enabled gates tick, holdsOldMan,
 * scriptedTonight, onTaskDone and onRead.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerRecord;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.county.CountyChain;
import com.quanevio.mulberry_county.story.county.Phone;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.phase.Phase2Screams;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class StrandedScript {
    /**
     * Off by default — pass {@code -Dmulberry_county.legacy_start=true} to turn the stranded
     * script off.
     */
    public static boolean legacyStart = Boolean.getBoolean("mulberry_county.legacy_start");

    private StrandedScript() {
    }

    /** True when the stranded rules are on and the legacy start is not requested. */
    public static boolean enabled(MinecraftServer server) {
        return Rules.isStranded(server) && !legacyStart;
    }

    /**
     * Order matters: the periodic task and late-arrival checks run before the stage-0 return, so
     * they also run on the arrival tick, and the ended check stops the day title, the phase
     * dispatch and the roadblock call together.
     */
    public static void tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        if (!enabled(lead.f_8924_)) {
            return;
        }
        // All the tod windows below compare against this value; windows written as "tod >= A ||
        // tod < B" wrap past the top of the range.
        int tod = StoryTime.timeOfDay(lead.f_8924_.m_129783_().m_46468_());
        int night = Rules.night(lead.f_8924_);
        int stage = V1.counter(story, "strandedStage");

        // Every 20th tick. A member is caught up only after arrive has run (stage > 0) and
        // actually built a camp, and the lead is skipped because arrive woke it already.
        if (lead.f_19797_ % 20 == 0) {
            Tasks.check(lead, story, session);
            for (ServerPlayer member : StoryGroups.members(lead)) {
                PlayerRecord record = StoryManager.record(member);
                if (stage > 0 && !record.arrived && member != lead && V1.pos(story, "camp") != null) {
                    lateArrival(member, story);
                }
            }
        }

        // Nothing else runs until the arrival, not even the phase dispatch; arrive itself moves
        // the stage to 1, so this branch fires once.
        if (stage == 0) {
            if (session.ticksOnline >= 20) {
                arrive(lead, story, session);
            }
            return;
        }

        if (V1.flag(story, "ended")) {
            return;
        }

        // From the second night on, show the day title once each morning.
        if ((tod >= 23_500 || tod < 1_500) && night >= 2 && V1.counter(story, "dayShown") != night
                && session.isIdle()) {
            V1.setCounter(story, "dayShown", night);
            StoryText.title(lead, "story.mulberry_county.day_title", String.valueOf(night), 80);
        }

        // Keeps the first night on which the chain was seen as DONE; laterDays waits for a night
        // greater than this before the Chris call and visit.
        if (story.chainStage == CountyChain.DONE && V1.counter(story, "chainDoneNight") == 0) {
            V1.setCounter(story, "chainDoneNight", night);
        }

        // Phases not listed here get no per-tick script work.
        switch (story.phase) {
            case PHASE_1 -> dayOne(lead, story, session, tod, stage);
            case PHASE_3 -> dayTwo(lead, story, session, tod, stage);
            case PHASE_4, PHASE_5 -> laterDays(lead, story, session, tod, night, stage);
            case AFTERMATH -> LastNight.tick(lead, story, session, tod, night);
            default -> {
            }
        }

        // Once setup is done, the roadblock call rings at home during the day.
        if (stage >= 3 && V1.flag(story, "setupDone") && !Phone.done(story, Phone.Call.CHRIS_ROADBLOCK)
                && tod >= 2_500 && tod < 12_000 && session.isIdle() && session.county.phone == null
                && session.county.isHome(lead)) {
            BlockPos phone = Phone.phoneIn(lead);
            if (phone != null) {
                Phone.ring(lead, story, session, Phone.Call.CHRIS_ROADBLOCK, phone);
            }
        }
    }

    // ---- day one: pack it in before dark -------------------------------------------------

    private static void dayOne(ServerPlayer lead, PlayerStory story, StorySession session, int tod, int stage) {
        // Advances at tod 11,000 whether or not the tasks are done. It can advance earlier only
        // from stage 1, once the planned tasks are all done and the session is idle.
        if (tod < 11_000 && !(Tasks.allDone(story) && story.v1.m_128441_("taskList") && stage == 1 && session.isIdle())) {
            return;
        }
        V1.setCounter(story, "strandedStage", 2);
        Phase2Screams.begin(lead, story);
        long t = lead.f_8924_.m_129783_().m_46468_();
        // eventNight is only set when the advance happens in the evening window up to sunrise; an
        // early advance before 11,000 leaves it unchanged.
        if (tod >= 11_000 && tod < StoryTime.SUNRISE) {
            story.eventNight = StoryTime.day(t);
            story.markDirty();
        }
        // The message reflects whether the tasks were finished when the day ran out.
        if (Tasks.allDone(story)) {
            StoryText.you(lead, "you.mulberry_county.s.ready_for_night");
        } else {
            StoryText.you(lead, "you.mulberry_county.s.out_of_time");
        }
    }

    // ---- day two: the crate --------------------------------------------------------------

    private static void dayTwo(ServerPlayer lead, PlayerStory story, StorySession session, int tod, int stage) {
        // The stage check makes this run once; it also waits for the session to be idle within tod
        // 300 to 10,999.
        if (stage >= 3 || tod < 300 || tod >= 11_000 || !session.isIdle()) {
            return;
        }
        House home = session.county.home(lead);
        BlockPos crate = null;
        // The crate goes outside the home's front door, facing outward; with no home, no front
        // door or a failed placement, it falls back to the player's own position and facing.
        if (home != null) {
            House.DoorInfo door = Scenes.frontDoor(home, home.anchor());
            if (door != null) {
                crate = StrandedPlaces.placeCrate(lead.f_8924_.m_129783_(), door.outsideCell(), door.outward());
            }
        }
        if (crate == null) {
            crate = StrandedPlaces.placeCrate(lead.f_8924_.m_129783_(), lead.m_20183_(), lead.m_6350_());
        }
        V1.pos(story, "crate", crate);
        V1.setCounter(story, "strandedStage", 3);
        StoryText.you(lead, "you.mulberry_county.s.crate");
        // Finishing "setup" sets setupDone through onTaskDone, which lets the roadblock call ring
        // in tick.
        Tasks.plan(lead, story, List.of("setup", "tape"));
    }

    // ---- later days: roadblock, hikers, TV, camp, Chris ----------------------------------

    private static void laterDays(ServerPlayer lead, PlayerStory story, StorySession session,
                                  int tod, int night, int stage) {
        ServerLevel level = lead.f_8924_.m_129783_();
        House home = session.county.home(lead);

        // Build the roadblock once, during the day.
        if (stage < 4 && tod >= 1_500 && tod < 10_000 && session.isIdle()) {
            BlockPos from = home != null ? home.anchor() : lead.m_20183_();
            BlockPos[] road = StrandedPlaces.buildRoadblock(level, from, lead.m_217043_());
            if (road != null) {
                // The position one block above road[0] is kept as the roadblock; road[1] is the
                // logbook.
                V1.pos(story, "roadblock", road[0].m_7494_());
                V1.pos(story, "logbook", road[1]);
            }
            V1.setCounter(story, "strandedStage", 4);
            V1.setCounter(story, "roadblockDay", night);
            List<String> plan = new ArrayList<>();
            if (story.breakInWindow != null || V1.pos(story, "lastSmash") != null) {
                plan.add("window");
            }
            if (road != null) {
                plan.add("roadblock");
                plan.add("logbook");
            }
            Tasks.plan(lead, story, plan);
            StoryText.you(lead, "you.mulberry_county.s.find_roadblock");
            return;
        }

        // The hikers come to the door one evening, from the roadblock's night on.
        if (stage >= 4 && !V1.flag(story, "hikersDone") && tod >= 14_500 && tod < 20_000
                && session.isIdle() && session.county.isHome(lead) && night >= V1.counter(story, "roadblockDay")) {
            DoorVisitor hikers = DoorVisitor.start(lead, story, session, DoorVisitor.Kind.HIKERS);
            V1.setFlag(story, "hikersDone", true);
            V1.setCounter(story, "hikersAt", night);
            if (hikers != null) {
                session.events.start(lead, hikers);
                return;
            }
        }

        // The TV, later the same night as the hikers, once.
        if (stage >= 4 && V1.flag(story, "hikersDone") && !V1.flag(story, "strandedTv")
                && V1.counter(story, "hikersAt") == night && tod >= 20_000 && tod < 22_500
                && session.isIdle() && session.county.isHome(lead)) {
            V1.setFlag(story, "strandedTv", true);
            TvScare tv = TvScare.start(lead, story, session);
            if (tv != null) {
                session.events.start(lead, tv);
                return;
            }
        }

        // After the hikers' night: the scientist's camp and the posters.
        if (stage == 4 && V1.flag(story, "hikersDone") && night > V1.counter(story, "hikersAt")
                && tod >= 1_000 && tod < 10_000 && session.isIdle()) {
            BlockPos from = home != null ? home.anchor() : lead.m_20183_();
            // The camp avoids the roadblock, or, when none was stored, a point offset 50 from the
            // home anchor or player position.
            BlockPos avoid = V1.pos(story, "roadblock") != null
                    ? V1.pos(story, "roadblock") : from.m_122030_(50);
            BlockPos[] camp = StrandedPlaces.buildScientistCamp(level, from, avoid, lead.m_217043_());
            List<String> plan = new ArrayList<>();
            if (camp != null) {
                V1.pos(story, "scientist", camp[0]);
                V1.pos(story, "notes", camp[1]);
                StrandedPlaces.posters(level, from, camp[0]);
                plan.add("camp");
                plan.add("notes");
            }
            // The pen is always planned; the closet is planned when there is no home or no closet
            // block is found in it.
            plan.add("pen");
            if (home == null || Markers.find(level, home, ModBlocks.CLOSET.get()) == null) {
                plan.add("closet");
            }
            V1.setCounter(story, "strandedStage", 5);
            Tasks.plan(lead, story, plan);
            StoryText.you(lead, "you.mulberry_county.s.posters");
            return;
        }

        // After the night the chain was done: Chris calls by day, then comes to the door.
        int chainDone = V1.counter(story, "chainDoneNight");
        // A phone in the house but the lead away means waiting; with no phone at all, the
        // call_CHRIS_TONIGHT flag is set directly instead of ringing.
        if (stage >= 5 && chainDone > 0 && night > chainDone && !Phone.done(story, Phone.Call.CHRIS_TONIGHT)
                && tod >= 3_500 && tod < 11_000 && session.isIdle() && session.county.phone == null) {
            BlockPos phone = Phone.phoneIn(lead);
            if (phone != null && session.county.isHome(lead)) {
                Phone.ring(lead, story, session, Phone.Call.CHRIS_TONIGHT, phone);
            } else if (phone == null) {
                V1.setFlag(story, "call_" + Phone.Call.CHRIS_TONIGHT.name(), true);
            }
        }
        // Fake Chris comes to the door in the 13,500 to 19,999 window while the lead is home; a
        // visitor that cannot start, or a lead still away in the 20,000 to 21,999 window, sets
        // fakeChrisDone and skips the visit. A visit started here does not set the flag in this
        // method.
        if (stage >= 5 && chainDone > 0 && night > chainDone && !V1.flag(story, "fakeChrisDone")) {
            if (tod >= 13_500 && tod < 20_000 && session.isIdle() && session.county.isHome(lead)) {
                DoorVisitor chris = DoorVisitor.start(lead, story, session, DoorVisitor.Kind.CHRIS);
                if (chris != null) {
                    session.events.start(lead, chris);
                } else {
                    V1.setFlag(story, "fakeChrisDone", true);
                }
            } else if (tod >= 20_000 && tod < 22_000) {
                V1.setFlag(story, "fakeChrisDone", true);
            }
        }
    }

    // ---- the wake ------------------------------------------------------------------------

    private static void arrive(ServerPlayer lead, PlayerStory story, StorySession session) {
        ServerLevel level = lead.f_8924_.m_129783_();
        BlockPos near = level.m_220360_();
        StrandedPlaces.Camp camp = StrandedPlaces.buildCamp(level, near);
        V1.setCounter(story, "strandedStage", 1);
        if (camp != null) {
            V1.pos(story, "camp", camp.center());
            V1.pos(story, "campChest", camp.chest());
            V1.pos(story, "campRadio", camp.radio());
            level.m_8733_(camp.center(), 0.0f);
            for (ServerPlayer member : StoryGroups.members(lead)) {
                wake(member, camp.wake());
            }
            // A few seconds of static from the camp radio.
            StoryAudio.at(lead, StorySound.TV_STATIC, Vec3.m_82512_(camp.radio()), 0.6f, 1.0f);
            // Delays are in session ticks from now: the static stops at 80, the radio line comes
            // at 90 and the first tasks are planned at 200.
            session.events.later(80, () -> StoryAudio.stop(lead, StorySound.TV_STATIC));
        }
        story.arrived = true;
        StorySession.flush(lead);
        StoryText.you(lead, "you.mulberry_county.s.woke");
        session.events.later(90, () -> StoryText.you(lead, "you.mulberry_county.s.radio"));
        session.events.later(200, () -> Tasks.plan(lead, story,
                List.of("supplies", "shelter", "bed", "light")));
    }

    private static void wake(ServerPlayer player, Vec3 at) {
        // Keeps the player's current yaw and sets the pitch to 10, then marks the player's record
        // arrived so the 20-tick check in tick leaves them alone.
        player.m_8999_(player.f_8924_.m_129783_(), at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 10f);
        PlayerRecord record = StoryManager.record(player);
        record.arrived = true;
        record.markDirty();
    }

    /** A group member who joined after the wake is woken at the camp too. */
    private static void lateArrival(ServerPlayer player, PlayerStory story) {
        BlockPos camp = V1.pos(story, "camp");
        if (camp == null || !player.m_6084_()) {
            return;
        }
        // Late members wake at an offset of (1, 0, -2) from the camp centre; a player that fails
        // the m_6084_ check stays unarrived and is retried at the next 20-tick check.
        wake(player, Vec3.m_82539_(camp.m_7918_(1, 0, -2)));
        StoryGroups.personal(() -> StoryText.you(player, "you.mulberry_county.s.woke"));
    }

    /** Whether the script holds the old man back: until the chain is done and fake Chris has come. */
    public static boolean holdsOldMan(ServerPlayer player, PlayerStory story) {
        return enabled(player.f_8924_) && (story.chainStage != CountyChain.DONE || !V1.flag(story, "fakeChrisDone"));
    }

    /** True when tonight is driven by this script. */
    public static boolean scriptedTonight(ServerPlayer lead, PlayerStory story) {
        // Phases up to PHASE_3 are always scripted, AFTERMATH only between the lastNight flag and
        // the ended flag, and any other phase until fake Chris is done.
        if (!enabled(lead.f_8924_)) {
            return false;
        }
        if (story.phase.ordinal() <= StoryPhase.PHASE_3.ordinal()) {
            return true;
        }
        if (story.phase == StoryPhase.AFTERMATH) {
            return V1.flag(story, "lastNight") && !V1.flag(story, "ended");
        }
        return !V1.flag(story, "fakeChrisDone");
    }

    // ---- hooks ---------------------------------------------------------------------------

    public static void onTaskDone(ServerPlayer lead, PlayerStory story, String id) {
        if (!enabled(lead.f_8924_)) {
            return;
        }
        if ("setup".equals(id)) {
            V1.setFlag(story, "setupDone", true);
        }
        if ("evacuate".equals(id)) {
            LastNight.evacuated(lead, story);
        }
    }

    public static void onRead(ServerPlayer player, PlayerStory story, String what) {
        if (!enabled(player.f_8924_)) {
            return;
        }
        // The task with the same id as what was read is completed 40 ticks later, on the reading
        // player's own session.
        StoryManager.session(player).events.later(40, () -> Tasks.complete(player, story, what));
    }

    public static void onPlaced(ServerPlayer player, BlockPos pos, BlockState state) {
    }

    /** Clears the client state once the credits are done. */
    public static void onCreditsDone(ServerPlayer player, PlayerStory story, StorySession session) {
        session.sendStateTo(player, S2CClientStatePacket.NONE);
    }
}
