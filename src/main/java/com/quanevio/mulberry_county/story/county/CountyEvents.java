/*
 * Holds one session's county story state: the cached home, hiding spots, running scares, timers
 * and the county chain. Each call to tick first advances the home-remember check, the countdown
 * timers, every member's closet hide, the broadcast, lights-out and phone objects, the night
 * scares and the chain. Then, only for a living player in the overworld, it runs the scheduled
 * checks: broadcast start, phone schedule, curfew, investigate, glass cleanup and the nightly
 * scare roll. The home lookup is cached and shared by isHome, everyoneInside, isInHome, lightsOut
 * and glass. A glass scare moves the objective from investigate to clean_glass, and
 * tickInvestigate and tickGlass carry it through.
 */
package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.house.HouseScanner;
import com.quanevio.mulberry_county.story.phase.Phase5OldMan;
import com.quanevio.mulberry_county.story.v1.FuseBoxEvent;
import com.quanevio.mulberry_county.story.v1.PlayerSettings;
import com.quanevio.mulberry_county.story.v1.StrandedScript;
import com.quanevio.mulberry_county.story.v1.Upgrades;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

// State for the county scares, schedules and hiding spots of one session.
public final class CountyEvents {
    /**
     * Phase 3 lights-out window as a half-open time-of-day range [14200, 16200); the glass window
     * opens 100 later, so on the event night lights out can only come first.
     */
    public static final int LIGHTS_OUT_FROM = 14_200;
    public static final int LIGHTS_OUT_UNTIL = 16_200;
    public static final int GLASS_FROM = 16_300;
    public static final int GLASS_UNTIL = 17_900;
    // Phase 4 and later: chance each night that a lights-out or glass scare
    // is scheduled.
    public static final float LATER_SCARE_CHANCE = 0.25f;
    /**
     * home() reuses the cached house while homeAge, raised once per tick, stays below this and the
     * home key is unchanged.
     */
    private static final int HOME_CACHE_TICKS = 100;

    public int choresAt;

    @Nullable public Broadcast broadcast;
    @Nullable public LightsOut lightsOut;
    // The running chain, driven by story.chainStage.
    @Nullable public CountyChain chain;

    // Hiding spots, one per player.
    private final Map<UUID, ClosetHide> closets = new LinkedHashMap<>();
    // Where the window broke, until someone walks over to it.
    @Nullable public BlockPos investigate;

    /**
     * Counted down in tick; on reaching zero the client state is reset to NONE, and while it is
     * positive isBusy reports true.
     */
    public int clearStateIn;
    public int dayOneStart;
    public boolean radioPending;
    public boolean wokeUp;
    public long radioUntil;
    public long staticUntil;
    public int messageUntil;
    public int listLook;
    // Ticks until the knock downstairs.
    public int knockIn;
    public int bensonIn;
    // Ticks until the day-done text.
    public int dayDoneIn;
    // While set, homeworkBy is protected (everyone if homeworkBy is null).
    public boolean homework;
    @Nullable public UUID homeworkBy;

    @Nullable public Phone phone;

    long creepyRolledDay = Long.MIN_VALUE;
    int creepyAt = -1;

    /**
     * Ticked every tick, consulted by isBusy and both isProtected methods, and passed on to
     * dispose, silence and onMemberLeft.
     */
    public final NightScares scares = new NightScares();

    // The nightly roll for a later scare: the day it was rolled, the time it
    // fires and which scare it is.
    private long scareRolledDay = Long.MIN_VALUE;
    private int scareAt = -1;
    private int scareKind; // 0 = lights out, 1 = glass

    // Outside the farm, standing inside a sealed space for REMEMBER_TICKS
    // makes it the home.
    static final int REMEMBER_CHECK_TICKS = 100;
    /**
     * Checks run every REMEMBER_CHECK_TICKS, and the first qualifying check already counts as one,
     * so 2 * 100 >= 200 remembers the space on the second consecutive check.
     */
    public static final int REMEMBER_TICKS = 200;

    /**
     * scanSealed is bounded to 2000 cells, and sealed spaces under 12 cells are ignored;
     * rememberHome then applies its own size minimum on a fresh scan.
     */
    private static final int REMEMBER_MIN_CELLS = 12;
    private static final int REMEMBER_MAX_CELLS = 2000;

    // The cached home, rescanned when its key changes or after
    // HOME_CACHE_TICKS.
    @Nullable private House cachedHome;
    @Nullable private Object cachedKey;
    /**
     * Calls to tick since the last scan; a scan resets it to 0.
     */
    private int homeAge = Integer.MAX_VALUE;
    /**
     * Counts calls until the next remember check.
     */
    private int rememberTicks;
    /**
     * The sealed space the player was last seen standing in, where they stood when first seen
     * there, and how many consecutive checks found them inside it.
     */
    @Nullable private House stayingIn;
    @Nullable private BlockPos stayingAt;
    private int stayingChecks;
    /**
     * Copy of story.chainStage made in tickChain, so isBusy can read the stage without a story.
     */
    private int chainStage;

    // The shared home, or null when there is none.
    @Nullable
    public House home(ServerPlayer player) {
        // A null key equals a null cachedKey, and a null result is cached as well, so a missing
        // home is also held for up to 100 ticks.
        Object key = homeKey(player);
        if (homeAge < HOME_CACHE_TICKS && Objects.equals(key, cachedKey)) return cachedHome;
        homeAge = 0;
        cachedKey = key;
        Phase5OldMan.Home home = Phase5OldMan.home(player);
        cachedHome = home != null ? home.house() : null;
        return cachedHome;
    }

    // What the home depends on: the farm, else the remembered anchor, else
    // the respawn position.
    private static @Nullable Object homeKey(ServerPlayer player) {
        // The farm origin takes precedence, so while a farm exists a new anchor or position does
        // not change the key.
        Farm farm = CountyWorld.farm(player.f_8924_);
        if (farm != null) return farm.origin();
        BlockPos anchor = StoryManager.story(player).homeAnchor;
        return anchor != null ? anchor : player.m_8961_();
    }

    private void tickRememberHome(ServerPlayer player, PlayerStory story) {
        // Only every 100th call does the costly check below.
        if (++rememberTicks < REMEMBER_CHECK_TICKS) return;
        rememberTicks = 0;
        BlockPos feet = player.m_20183_();
        // Any failed condition drops the candidate, so the stay has to be unbroken across checks.
        if (!WorldUtil.inOverworld(player)
                || !player.m_6084_()
                || CountyWorld.farm(player.f_8924_) != null
                || !WorldUtil.isRoofed(player.m_9236_(), feet.m_7494_())) {
            stayingIn = null;
            return;
        }
        House here = home(player);
        if (here != null && here.isInside(feet)) {
            stayingIn = null; // already home
            return;
        }
        // Scan the space around the feet; reject it when too small, unsealed or not actually
        // holding the player.
        here = HouseScanner.scanSealed(player.m_284548_(), feet, REMEMBER_MAX_CELLS);
        if (here == null || here.size() < REMEMBER_MIN_CELLS || !here.isInside(feet)) {
            stayingIn = null;
            return;
        }
        // A new space, or none before, restarts the count and anchors at the block where the
        // player first stood.
        if (stayingIn == null || !stayingIn.isInside(feet)) {
            stayingIn = here;
            stayingAt = feet.m_7949_();
            stayingChecks = 0;
        }
        // Example: first check sets stayingChecks to 1 (100 < 200), the next makes it 2 (200 >=
        // 200), so the home is remembered.
        if (++stayingChecks * REMEMBER_CHECK_TICKS >= REMEMBER_TICKS) {
            rememberHome(player, story, stayingAt);
            stayingIn = null;
        }
    }

    // Anchors the home at pos if it scans as a house; never while there is a
    // farm. The caller judges the spot.
    public void rememberHome(ServerPlayer player, PlayerStory story, BlockPos pos) {
        if (CountyWorld.farm(player.f_8924_) != null) return;
        // Rescans from pos with the full scan; the space must be valid and at least MIN_HOME_CELLS
        // large.
        House house = HouseScanner.scan(player.f_8924_.m_129783_(), pos);
        if (!house.isValid() || house.size() < Phase5OldMan.MIN_HOME_CELLS) return;
        // A different anchor changes homeKey, so the next home() call scans again.
        story.homeAnchor = pos.m_7949_();
        story.markDirty();
        homeAge = Integer.MAX_VALUE;
    }

    public boolean isHome(ServerPlayer player) {
        House home = home(player);
        // The home only counts in the overworld.
        return home != null && WorldUtil.inOverworld(player) && home.isInside(player.m_20183_());
    }

    // Whether every living member in the overworld is inside the home, or
    // under a roof when there is no home.
    public boolean everyoneInside(ServerPlayer player) {
        // Dead members and those outside the overworld are skipped; if none are left, only the
        // calling player is tested. Example: with one member in another dimension and one inside
        // the home, the result is true.
        House home = home(player);
        boolean any = false;
        for (ServerPlayer m : StoryGroups.members(player)) {
            if (!WorldUtil.inOverworld(m) || !m.m_6084_()) continue;
            any = true;
            boolean inside = home != null
                    ? home.isInside(m.m_20183_())
                    : WorldUtil.isRoofed(m.m_9236_(), m.m_20183_().m_7494_());
            if (!inside) return false;
        }
        return any || (home != null ? isHome(player) : WorldUtil.isRoofed(player.m_9236_(), player.m_20183_().m_7494_()));
    }

    public @Nullable ClosetHide closet(ServerPlayer player) {
        return closets.get(player.m_20148_());
    }

    public void setCloset(ServerPlayer player, @Nullable ClosetHide hide) {
        // Passing null removes the entry, so the map holds only active hides.
        if (hide == null) closets.remove(player.m_20148_());
        else closets.put(player.m_20148_(), hide);
    }

    public boolean anyoneHiding() {
        return !closets.isEmpty();
    }

    // Whether another player already hides in the closet at lower.
    public boolean closetTakenBy(ServerPlayer player, BlockPos lower) {
        // The caller's own entry is skipped; a match needs the same dimension and the same lower
        // block.
        for (Map.Entry<UUID, ClosetHide> e : closets.entrySet()) {
            if (e.getKey().equals(player.m_20148_())) continue;
            if (e.getValue().isCloset(player.m_9236_().m_46472_(), lower)) return true;
        }
        return false;
    }

    // A block in the home, above a home block, or beside one counts.
    public boolean isInHome(ServerPlayer player, BlockPos pos) {
        // False with no home; otherwise true when pos or the block above it is in the home, or
        // else when any of the four horizontal neighbours is.
        House home = home(player);
        if (home == null || !home.contains(pos) && !home.contains(pos.m_7494_())) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (home != null && home.contains(pos.m_121945_(d))) return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The chain counts as busy in every stage except SEARCH and RETURN, using the stage copied in
     * the last tickChain.
     */
    public boolean isBusy() {
        return broadcast != null
                || lightsOut != null
                || !closets.isEmpty()
                || clearStateIn > 0
                || homework
                || phone != null && (phone.isRinging() || phone.isTalking())
                || scares.isBusy()
                || chain != null && chainStage != CountyChain.SEARCH && chainStage != CountyChain.RETURN;
    }

    public boolean isProtected() {
        // Any hide or any homework protects here, whoever homeworkBy is; lights out and the phone
        // do not.
        return broadcast != null || !closets.isEmpty() || homework || scares.coversScreen();
    }

    // Protection for one member only.
    public boolean isProtected(ServerPlayer player) {
        return broadcast != null
                || closets.containsKey(player.m_20148_())
                || homework && (homeworkBy == null || homeworkBy.equals(player.m_20148_()))
                || scares.coversScreen();
    }

    public boolean holdsOldMan(ServerPlayer player, PlayerStory story) {
        // Same chain tests as blocksSleep, which checks this player's closet instead of
        // StrrandedScript.
        return chainRunning(story) || chainPendingTonight(player, story) || StrandedScript.holdsOldMan(player, story);
    }

    public boolean blocksSleep(ServerPlayer player, PlayerStory story) {
        return chainRunning(story) || chainPendingTonight(player, story) || closets.containsKey(player.m_20148_());
    }

    // Chain stages 1 to 5 are in progress.
    private static boolean chainRunning(PlayerStory story) {
        // NONE and DONE are excluded, so only stages strictly between them count.
        return story.chainStage > CountyChain.NONE && story.chainStage < CountyChain.DONE;
    }

    private boolean chainPendingTonight(ServerPlayer player, PlayerStory story) {
        // A chain pending tonight only counts when a home exists.
        return CountyChain.pendingTonight(player, story) && home(player) != null;
    }

    public void tick(ServerPlayer player, PlayerStory story, StorySession session) {
        homeAge++;
        tickRememberHome(player, story);
        // Timers are off at zero; the pre-decrement makes the action fire exactly once on the 1 to
        // 0 step.
        if (clearStateIn > 0 && --clearStateIn == 0) {
            session.sendState(player, S2CClientStatePacket.NONE);
        }
        // Hides are ticked per current member, and a hide returning false is dropped.
        for (ServerPlayer m : StoryGroups.members(player)) {
            ClosetHide hide = closets.get(m.m_20148_());
            if (hide != null && !hide.tick(m, story, session)) closets.remove(m.m_20148_());
        }
        if (broadcast != null && !broadcast.tick(player, story, session)) broadcast = null;
        if (lightsOut != null && !lightsOut.tick(player)) lightsOut = null;
        if (phone != null && !phone.tick(player, story, session)) phone = null;
        if (dayDoneIn > 0 && --dayDoneIn == 0) StoryText.you(player, "you.mulberry_county.day_done");
        if (knockIn > 0 && --knockIn == 0) DayOne.knockDownstairs(player);
        scares.tick(player, story, session);
        tickChain(player, story, session);

        // Timed scheduling only runs for a living player in the overworld.
        if (!WorldUtil.inOverworld(player) || !player.m_6084_()) return;
        long dayTime = player.f_8924_.m_129783_().m_46468_();

        // Starting a broadcast ends this tick, so phone, curfew, investigate, glass and scares
        // wait until the next one.
        if (Broadcast.due(player, story, session)) {
            broadcast = Broadcast.start(player, story, session);
            return;
        }
        Phone.tickSchedule(player, story, session, dayTime);
        tickCurfew(player, story, dayTime);
        tickInvestigate(player, story);
        tickGlass(player, story);
        tickScares(player, story, session, dayTime);
    }

    private void tickChain(ServerPlayer player, PlayerStory story, StorySession session) {
        // Copied before and after, since resume or start may change story.chainStage.
        chainStage = story.chainStage;
        if (chain != null) {
            // A finished chain is disposed before it is dropped.
            if (!chain.tick(player, story, session)) {
                chain.dispose();
                chain = null;
            }
            return;
        }
        // An unfinished chain resumes once the player is alive in the
        // overworld.
        if (story.chainStage > CountyChain.NONE && story.chainStage < CountyChain.DONE) {
            if (WorldUtil.inOverworld(player) && player.m_6084_()) {
                chain = CountyChain.resume(player, story, session);
            }
        } else if (CountyChain.due(player, story, session)) {
            chain = CountyChain.start(player, story, session);
        }
        chainStage = story.chainStage;
    }

    private void tickCurfew(ServerPlayer player, PlayerStory story, long dayTime) {
        int tod = StoryTime.timeOfDay(dayTime);
        // The first evening after the tape: get everyone inside.
        if (story.tapeWatched && !story.tapeCurfew && tod >= Broadcast.START && tod < 22000) {
            story.tapeCurfew = true;
            story.markDirty();
            if (!everyoneInside(player)) {
                StoryText.you(player, "you.mulberry_county.curfew");
                Objectives.set(player, story, "objective.mulberry_county.get_inside");
            }
        }
        // The rest runs only while the get_inside objective is active.
        if (!Objectives.is(story, "objective.mulberry_county.get_inside")) return;
        // Still out at night: warn once past 14000; otherwise the objective ends.
        if (!everyoneInside(player) && tod >= StoryTime.SUNSET && tod < StoryTime.SUNRISE) {
            if (tod >= Broadcast.CURFEW && !story.curfewWarned) {
                story.curfewWarned = true;
                story.markDirty();
                StoryText.you(player, "you.mulberry_county.past_curfew");
            }
        } else {
            Objectives.clear(player, story);
        }
    }

    private void tickInvestigate(ServerPlayer player, PlayerStory story) {
        // The broken-window position lives only as long as the investigate objective; an objective
        // without a position, as after dispose, is cleared.
        if (!Objectives.is(story, "objective.mulberry_county.investigate")) {
            investigate = null;
            return;
        }
        if (investigate == null) {
            Objectives.clear(player, story);
            return;
        }
        ServerPlayer near = null;
        for (ServerPlayer m : StoryGroups.members(player)) {
            // The first member in the same level within a distance of 3.5 of the broken block
            // triggers the reveal.
            if (m.m_9236_() == player.m_9236_() && m.m_146892_().m_82554_(Vec3.m_82512_(investigate)) <= 3.5) {
                near = m;
                break;
            }
        }
        if (near != null) {
            StoryText.you(player, "you.mulberry_county.window_smashed");
            // With shards left, the spot is kept in the story and the objective becomes
            // clean_glass; otherwise it simply ends.
            if (GlassSmash.shardsNear(player.m_284548_(), investigate) > 0) {
                story.shardsAt = investigate.m_7949_();
                Objectives.set(player, story, "objective.mulberry_county.clean_glass");
            } else {
                Objectives.clear(player, story);
            }
            investigate = null;
        }
    }

    private void tickGlass(ServerPlayer player, PlayerStory story) {
        // Checks only when player.f_19797_ is a multiple of 10, and only while a shard spot is
        // recorded.
        if (story.shardsAt == null || player.f_19797_ % 10 != 0) return;
        if (!Objectives.is(story, "objective.mulberry_county.clean_glass")) {
            // The objective is gone some other way; stop probing blocks.
            story.shardsAt = null;
            story.markDirty();
            return;
        }
        // Cleaned once the spot is loaded and no shards are left near it.
        if (player.m_284548_().m_46749_(story.shardsAt)
                && GlassSmash.shardsNear(player.m_284548_(), story.shardsAt) == 0) {
            story.shardsAt = null;
            StoryText.you(player, "you.mulberry_county.glass_cleaned");
            Objectives.clear(player, story);
        }
    }

    private void tickScares(ServerPlayer player, PlayerStory story, StorySession session, long dayTime) {
        // No scares while the session is busy or player.m_5803_() is true.
        if (!session.isIdle() || player.m_5803_()) return;
        int tod = StoryTime.timeOfDay(dayTime);
        long day = StoryTime.day(dayTime);
        // Phase 3 event night: lights out first, then the glass, each once.
        if (story.phase == StoryPhase.PHASE_3 && StoryTime.isDuringNight(dayTime, story.eventNight)) {
            if (story.lightsOutCount == 0 && tod >= LIGHTS_OUT_FROM && tod < LIGHTS_OUT_UNTIL && isHome(player)) {
                lightsOut(player, story, day);
            } else if (story.glassSmashCount == 0 && tod >= GLASS_FROM && tod < GLASS_UNTIL && isHome(player)) {
                glass(player, story, day);
            }
            return;
        }
        // Phase 4 and later: one roll a night, never on a day that already
        // had a scare.
        if (story.phase.ordinal() < StoryPhase.PHASE_4.ordinal()
                || tod < 13_000
                || tod >= 22_000) return;
        // One roll per day per object; scareAt -1 means nothing is scheduled. Example: a 0.25
        // chance passes and nextInt gives 2000, so the scare waits for time 15500; times run from
        // 13500 to 20499, and kind 0 or 1 is equally likely.
        if (scareRolledDay != day) {
            scareRolledDay = day;
            scareAt = -1;
            RandomSource random = player.m_217043_();
            if (story.lastScareDay != day && random.m_188501_() < LATER_SCARE_CHANCE) {
                scareAt = 13_500 + random.m_188503_(7_000);
                scareKind = random.m_188503_(2);
            }
        }
        // Waits until the time, the player being home and a started chain; a scare still waiting
        // when the day changes is dropped by the next roll.
        if (scareAt < 0 || tod < scareAt || !isHome(player) || story.chainStage == CountyChain.NONE) return;
        scareAt = -1; // fires once
        if (scareKind == 0) lightsOut(player, story, day);
        else glass(player, story, day);
    }

    // In stranded mode during phase 3 the fuse box event replaces the plain
    // power cut.
    public boolean lightsOut(ServerPlayer player, PlayerStory story, long day) {
        // Counts and lastScareDay are updated even with no home, so a phase 3 attempt that returns
        // false is not retried.
        House home = home(player);
        story.lightsOutCount++;
        story.lastScareDay = day;
        story.markDirty();
        if (home == null) return false;
        // If the fuse box event fails to start, the plain power cut runs instead.
        if (StrandedScript.enabled(player.f_8924_) && story.phase == StoryPhase.PHASE_3) {
            StorySession session = StoryManager.session(player);
            FuseBoxEvent fuse = FuseBoxEvent.start(player, story, session);
            if (fuse != null) {
                session.events.start(player, fuse);
                return true;
            }
        }
        lightsOut = LightsOut.start(player, home);
        // Flicker is turned off when any member has reduced settings.
        if (lightsOut != null && PlayerSettings.anyReduced(StoryGroups.members(player))) lightsOut.noFlicker();
        return lightsOut != null;
    }

    public boolean glass(ServerPlayer player, PlayerStory story, long day) {
        // As with lightsOut, the attempt is counted before the home and smash checks, so a failed
        // smash still uses up the scare.
        House home = home(player);
        story.glassSmashCount++;
        story.lastScareDay = day;
        story.markDirty();
        if (home == null) return false;
        BlockPos broken = GlassSmash.smash(player, home, false);
        if (broken == null) return false;
        Upgrades.onGlass(player, story, home, broken);
        // tickInvestigate takes over from here until a member comes near.
        investigate = broken;
        StoryText.you(player, "you.mulberry_county.what_was_that");
        Objectives.set(player, story, "objective.mulberry_county.investigate");
        return true;
    }

    public void onLogin(ServerPlayer player, PlayerStory story) {
        // Resends the objectives so the rejoining client shows them again.
        homeAge = Integer.MAX_VALUE;
        Objectives.resend(player, story);
    }

    // Ends everything running here and clears the transient state.
    public void dispose() {
        // Only transient state is reset; the story, including chainStage, is kept, so tickChain
        // later resumes an unfinished chain.
        if (broadcast != null) {
            broadcast.dispose();
            broadcast = null;
        }
        if (lightsOut != null) {
            lightsOut.dispose();
            lightsOut = null;
        }
        if (chain != null) {
            chain.dispose();
            chain = null;
        }
        closets.values().forEach(ClosetHide::dispose);
        closets.clear();
        phone = null;
        homework = false;
        homeworkBy = null;
        messageUntil = 0;
        knockIn = 0;
        scares.dispose();
        investigate = null;
        clearStateIn = 0;
        homeAge = Integer.MAX_VALUE;
    }

    // A leaving member's hiding spot ends with them, and so does their
    // homework.
    public void onMemberLeft(ServerPlayer player) {
        // The removed hide is disposed; homework ends only if this member owns it.
        ClosetHide hide = closets.remove(player.m_20148_());
        if (hide != null) hide.dispose();
        if (homework && player.m_20148_().equals(homeworkBy)) {
            homework = false;
            homeworkBy = null;
        }
        scares.onMemberLeft(player);
    }

    public void silence(ServerPlayer player) {
        // Quiets the phone and the night scares for this player.
        if (phone != null) phone.dispose(player);
        scares.silence(player);
    }
}
