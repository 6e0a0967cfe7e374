/*
 * Decides once per in-game night which optional scares happen and starts them as live events
 * through the session. tick does work only on every tenth call. Between times of day 12,500 and
 * 22,500 it plans the night once and tries night scares. Between 0 and 11,000 it tries daytime
 * scares. Night scares are three rolled one-shot flags (mirror, ceiling crawler, curfew hunt)
 * followed by a list of planned kinds with start times. Day scares are footprints, a figure and a
 * phone call, each with its own per-day roll. All of this lives in instance fields, and dispose
 * clears the plan so the next night tick plans again.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.block.MirrorBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.county.Phone;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.Rules;
import com.quanevio.mulberry_county.world.settings.ScareFrequency;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plans and runs the optional scares: planned night events for the home, the
 * mirror, ceiling crawler and curfew hunt, and the daytime footprints, figure
 * and phone call.
 */
public final class NewScares {

    /**
     * Kinds that can be planned; each one maps to a starter in start.
     */
    enum Kind { DOOR_CHRIS, DOOR_HIKERS, FUSE, TV, BARN }

    /**
     * tod is the time of day from which the kind may start.
     */
    private record Planned(Kind kind, int tod) { }

    /**
     * Pending scares in draw order; an entry leaves when its event starts, or when it fails after
     * 21,500.
     */
    private final List<Planned> planned = new ArrayList<>();
    /**
     * Day the plan belongs to; MIN_VALUE forces planning on the first night tick.
     */
    private long plannedNight = Long.MIN_VALUE;
    /**
     * One-shot flags rolled in plan and cleared once their scare fires.
     */
    private boolean mirrorTonight;
    private boolean ceilingTonight;
    private boolean curfewTonight;
    /**
     * Day for which the figure and phone times were rolled.
     */
    private long dayRolled = Long.MIN_VALUE;
    /**
     * Earliest time of day for the figure, or -1 when it is not due today.
     */
    private int dayFigureAt = -1;
    private int dayPhoneAt = -1;
    /**
     * Set before the footprint roll, so there is only one try per day even when the roll fails.
     */
    private long footprintsDay = Long.MIN_VALUE;
    private int clock;
    /**
     * Game time at or after which the mirror list is scanned again; starting at 0, the first check
     * scans at once.
     */
    private long mirrorScanAt;
    private List<BlockPos> mirrors = List.of();

    public void tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        clock++;
        // Calls 10, 20, 30 and so on go on; the others return here.
        if (clock % 10 != 0) {
            return;
        }
        ServerLevel level = lead.f_8924_.m_129783_();

        // Footprints tick before the idle, sleep and dimension checks.
        Footprints.tick(level, story);

        // Nothing new starts while another event runs, while the lead sleeps, or outside the
        // overworld.
        if (!session.isIdle() || lead.m_5803_() || !WorldUtil.inOverworld(lead)) {
            return;
        }
        if (!passiveAllowed(lead, story)) {
            return;
        }
        // The night is planned even when scares are not allowed, so it is not re-planned every tick.
        boolean planOk = allowed(lead, story);
        long dayTime = level.m_46468_();
        int tod = StoryTime.timeOfDay(dayTime);
        long day = StoryTime.day(dayTime);
        RandomSource random = lead.m_217043_();

        // Night runs from 12,500 to 22,499; 11,000 to 12,499 and 22,500 on do nothing.
        if (tod >= 12_500 && tod < 22_500) {
            if (plannedNight != day) {
                plan(lead, story, session, day);
                if (!planOk) {
                    // Only the planned list is cleared, and tickNight still runs, so the mirror,
                    // ceiling and curfew flags rolled by plan can still fire.
                    planned.clear();
                }
            }
            tickNight(lead, story, session, tod);
        } else if (tod >= 0 && tod < 11_000 && planOk) {
            tickDay(lead, story, session, tod, day, random);
        }
    }

    /**
     * Normal mode allows these scares from the second night on; other modes from
     * Phase 3 on.
     */
    private static boolean passiveAllowed(ServerPlayer lead, PlayerStory story) {
        if (Rules.mode(lead.f_8924_) == CountyMode.NORMAL_MODE) {
            return Rules.night(lead.f_8924_) >= 2;
        }
        return story.phase.ordinal() >= com.quanevio.mulberry_county.story.StoryPhase.PHASE_3.ordinal();
    }

    private static boolean allowed(ServerPlayer lead, PlayerStory story) {
        CountyMode mode = Rules.mode(lead.f_8924_);
        if (mode == CountyMode.NORMAL_MODE) {
            return Rules.night(lead.f_8924_) >= 2;
        }
        if (story.phase.ordinal() < com.quanevio.mulberry_county.story.StoryPhase.PHASE_3.ordinal()) {
            return false;
        }
        // Stranded nights with a scripted event get no extra scares.
        if (mode == CountyMode.STRANDED && StrandedScript.scriptedTonight(lead, story)) {
            return false;
        }
        return true;
    }

    /** Plan the night: which scares this house supports come round tonight, and when. */
    private void plan(ServerPlayer lead, PlayerStory story, StorySession session, long day) {
        plannedNight = day;
        planned.clear();

        GameSettings s = GameSettings.get(lead.f_8924_);
        RandomSource random = lead.m_217043_();
        float dread = Rules.dread(lead.f_8924_);
        // Example: normal difficulty, dread 0.7, first roll 0.2 gives 1+0+1-1 = 1. HARD, dread
        // 0.3, roll 0.9 and HIGH frequency give 1+1+0-0+1 = 3. With LOW the count can drop to 0 or
        // -1, and then nothing is planned.
        int count = 1
                + (s.difficulty == CountyDifficulty.HARD ? 1
                : s.difficulty == CountyDifficulty.NIGHTMARE ? 2 : 0)
                + (dread > 0.5f ? 1 : 0)
                - (random.m_188501_() < 0.35f ? 1 : 0);
        if (s.frequency == ScareFrequency.LOW) count--;
        else if (s.frequency == ScareFrequency.HIGH) count++;

        // Only scares the home has the blocks for go into the pool.
        House home = session.county.home(lead);
        ServerLevel level = lead.f_8924_.m_129783_();
        List<Kind> pool = new ArrayList<>();
        if (home != null) {
            // FUSE and TV join the pool only if a marker block is found in the home.
            if (Markers.find(level, home, ModBlocks.FUSE_BOX.get()) != null) pool.add(Kind.FUSE);
            if (Markers.find(level, home, ModBlocks.CRT_TV.get()) != null) pool.add(Kind.TV);
            boolean stranded = s.mode == CountyMode.STRANDED;
            int night = Rules.night(lead.f_8924_);
            // Hikers come on any night outside stranded mode, and in stranded mode only after
            // night 3.
            if (!stranded || night > 3) pool.add(Kind.DOOR_HIKERS);
            // Groups as (not stranded and night >= 3) or (stranded and fakeChrisDone).
            if (!stranded && (night >= 3) || (stranded && V1.flag(story, "fakeChrisDone"))) {
                pool.add(Kind.DOOR_CHRIS);
            }
        }
        // BARN needs a farm, not a home.
        if (CountyWorld.farm(lead.f_8924_) != null) pool.add(Kind.BARN);

        // Drawing without replacement keeps kinds from repeating; a count larger than the pool
        // stops at the pool size.
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            Kind kind = pool.remove(random.m_188503_(pool.size()));
            // The TV scare comes late in the night.
            int at = kind == Kind.TV
                    ? 20_000 + random.m_188503_(1_800)
                    : 14_000 + random.m_188503_(7_000);
            planned.add(new Planned(kind, at));
        }
        // Three independent rolls, each against Rules.chance of its own base value.
        mirrorTonight = random.m_188501_() < Rules.chance(lead.f_8924_, 0.45f);
        ceilingTonight = random.m_188501_() < Rules.chance(lead.f_8924_, 0.35f);
        curfewTonight = random.m_188501_() < Rules.chance(lead.f_8924_, 0.55f);
    }

    private void tickNight(ServerPlayer lead, PlayerStory story, StorySession session, int tod) {
        // For each member the ceiling crawler is tried before the mirror, and the first event that
        // starts returns, so at most one event starts per tick.
        for (ServerPlayer member : Scenes.here(lead)) {
            if (ceilingTonight && CeilingCrawler.conditions(member)) {
                CeilingCrawler crawler = CeilingCrawler.start(member);
                if (crawler != null) {
                    ceilingTonight = false;
                    session.events.start(lead, crawler);
                    return;
                }
            }
            if (mirrorTonight && tod >= 14_000) {
                BlockPos mirror = mirrorLookedInto(lead, session, member);
                if (mirror != null) {
                    mirrorTonight = false;
                    session.events.start(lead, MirrorScare.start(member, mirror));
                    return;
                }
            }
        }
        if (curfewTonight && tod >= 14_000 && tod < 21_500 && CurfewHunt.outside(lead, session) != null) {
            CurfewHunt hunt = CurfewHunt.start(lead, story, session);
            // Cleared even when start returns null, so the curfew is tried once per night.
            curfewTonight = false;
            if (hunt != null) {
                session.events.start(lead, hunt);
                return;
            }
        }
        // Start the first planned scare that is due; drop one that could not start late in the night.
        for (int i = 0; i < planned.size(); i++) {
            Planned p = planned.get(i);
            if (tod < p.tod()) {
                continue;
            }
            LiveEvent event = start(lead, story, session, p.kind());
            if (event == null) {
                // Before 21,500 a failed kind stays and is retried on every tenth tick. Later it
                // is dropped, and the break ends the scan for this tick.
                if (tod > 21_500) {
                    planned.remove(i);
                    break;
                }
                continue;
            }
            planned.remove(i);
            session.events.start(lead, event);
            return;
        }
    }

    /** Starts a planned scare; every kind needs the lead to be at home. */
    static LiveEvent start(ServerPlayer lead, PlayerStory story, StorySession session, Kind kind) {
        // Read once; every kind gives null when the lead is away from home.
        boolean home = session.county.isHome(lead);
        return switch (kind) {
            case DOOR_CHRIS -> home ? DoorVisitor.start(lead, story, session, DoorVisitor.Kind.CHRIS) : null;
            case DOOR_HIKERS -> home ? DoorVisitor.start(lead, story, session, DoorVisitor.Kind.HIKERS) : null;
            case FUSE -> home ? FuseBoxEvent.start(lead, story, session) : null;
            case TV -> home ? TvScare.start(lead, story, session) : null;
            case BARN -> home ? BarnScare.start(lead, story, session) : null;
        };
    }

    /** The home's mirrors are rescanned at most every 400 ticks. */
    @javax.annotation.Nullable
    private BlockPos mirrorLookedInto(ServerPlayer lead, StorySession session, ServerPlayer viewer) {
        ServerLevel level = lead.f_8924_.m_129783_();
        if (level.m_46467_() >= mirrorScanAt) {
            mirrorScanAt = level.m_46467_() + 400;
            House home = session.county.home(lead);
            // No home gives an empty list until the next scan; the 400-tick wait still applies.
            mirrors = home == null ? List.of() : Markers.findAll(level, home, ModBlocks.MIRROR.get(), 6);
        }
        for (BlockPos candidate : mirrors) {
            BlockState state = level.m_8055_(candidate);
            // The block is read again because the cached list may be stale; cracked mirrors never
            // trigger again.
            if (state.m_60734_() instanceof MirrorBlock && !state.m_61143_(MirrorBlock.CRACKED)
                    && MirrorScare.lookingInto(viewer, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private void tickDay(ServerPlayer lead, PlayerStory story, StorySession session, int tod,
                         long day, RandomSource random) {
        // Early morning: maybe a trail of footprints from a window or the door to the bed.
        if (footprintsDay != day && tod >= 500 && tod < 3_000) {
            footprintsDay = day;
            House home = session.county.home(lead);
            if (home != null && random.m_188501_() < Rules.chance(lead.f_8924_, 0.25f)) {
                BlockPos bed = home.findBed(lead.f_8924_.m_129783_());
                // The first window in the map's key order is used; the main door's inside cell is
                // the fallback.
                BlockPos in = !home.windows().isEmpty()
                        ? home.windows().keySet().iterator().next()
                        : null;
                House.DoorInfo door = home.mainDoor(home.anchor());
                if (in == null && door != null) in = door.insideCell();
                if (bed != null && in != null
                        && Footprints.trail(lead.f_8924_.m_129783_(), story, home, in, bed,
                        lead.f_8924_.m_129783_().m_46467_() + 20_000)) {
                    session.events.later(60, () -> {
                        // Checked again after the 60-tick delay, so the line is skipped if the
                        // lead has left home.
                        if (session.county.isHome(lead)) {
                            StoryText.you(lead, "you.mulberry_county.footprints_bed");
                        }
                    });
                }
            }
        }
        // Once a day, roll whether the daytime figure and the phone call happen, and when.
        if (dayRolled != day) {
            dayRolled = day;
            // Figure from 3,000 to 7,999 and phone from 2,000 to 8,999, or -1 when the roll fails.
            dayFigureAt = random.m_188501_() < Rules.chance(lead.f_8924_, 0.12f) ? 3_000 + random.m_188503_(5_000) : -1;
            dayPhoneAt = random.m_188501_() < Rules.chance(lead.f_8924_, 0.12f) ? 2_000 + random.m_188503_(7_000) : -1;
        }
        if (dayFigureAt >= 0 && tod >= dayFigureAt) {
            for (ServerPlayer viewer : Scenes.here(lead)) {
                // Viewers with a roof above their head are skipped.
                if (WorldUtil.isRoofed(viewer.m_9236_(), viewer.m_20183_().m_7494_())) {
                    continue;
                }
                DaytimeFigure figure = DaytimeFigure.start(viewer);
                if (figure != null) {
                    dayFigureAt = -1;
                    session.events.start(lead, figure);
                    return;
                }
            }
            // Gives up 3,000 after the set time; for example, set at 4,000, it ends once tod
            // passes 7,000.
            if (tod > dayFigureAt + 3_000) dayFigureAt = -1;
        }
        // The phone only rings while everyone is outside but near the house.
        if (dayPhoneAt >= 0 && tod >= dayPhoneAt && session.county.phone == null) {
            House home = session.county.home(lead);
            BlockPos phone = com.quanevio.mulberry_county.story.county.Phone.phoneIn(lead);
            // Everyone must be outside the house, under 60 blocks from the anchor but not within
            // 12.
            boolean away = home != null && Scenes.here(lead).stream().allMatch(
                    p -> !home.isInside(p.m_20183_()) && p.m_20183_().m_123314_(home.anchor(), 60.0)
                            && !p.m_20183_().m_123314_(home.anchor(), 12.0));
            if (phone != null && away) {
                dayPhoneAt = -1;
                com.quanevio.mulberry_county.story.county.Phone.ring(
                        lead, story, session, com.quanevio.mulberry_county.story.county.Phone.Call.NOBODY, phone);
            } else if (tod > dayPhoneAt + 4_000) {
                dayPhoneAt = -1;
            }
        }
    }

    public void dispose() {
        planned.clear();
        // The next night tick plans again; the one-shot flags and the day rolls are kept.
        plannedNight = Long.MIN_VALUE;
    }
}
