package com.quanevio.mulberry_county.story;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.OldManEntity;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.network.S2CMusicHoldPacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.county.CountyEvents;
import com.quanevio.mulberry_county.story.county.DayOne;
import com.quanevio.mulberry_county.story.county.Objectives;
import com.quanevio.mulberry_county.story.encounter.EndingSequence;
import com.quanevio.mulberry_county.story.encounter.MazeNightmare;
import com.quanevio.mulberry_county.story.encounter.OldManEncounter;
import com.quanevio.mulberry_county.story.encounter.OutsideHouse;
import com.quanevio.mulberry_county.story.encounter.RunSequence;
import com.quanevio.mulberry_county.story.encounter.WindowEvent;
import com.quanevio.mulberry_county.story.phase.Phase1Planks;
import com.quanevio.mulberry_county.story.phase.Phase2Screams;
import com.quanevio.mulberry_county.story.phase.Phase3Sleepless;
import com.quanevio.mulberry_county.story.phase.Phase4Signs;
import com.quanevio.mulberry_county.story.phase.Phase5OldMan;
import com.quanevio.mulberry_county.story.unknown.UnknownDirector;
import com.quanevio.mulberry_county.story.v1.StrandedScript;
import com.quanevio.mulberry_county.story.v1.Tasks;
import com.quanevio.mulberry_county.story.v1.V1Events;
import com.quanevio.mulberry_county.world.WorldUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

/**
 * Per-player runtime simulation. Individual players have their own session,
 * but players sharing a {@link StoryGroups} group share one session for
 * story timing.
 */
public final class StorySession {

    public final UUID playerId;
    public final String group;
    @javax.annotation.Nullable public UUID lead;
    public int ticksOnline;

    public long whisperAt;

    @javax.annotation.Nullable public OldManEncounter oldMan;
    @javax.annotation.Nullable public OldManEntity guest;

    @javax.annotation.Nullable public WindowEvent window;
    @javax.annotation.Nullable public RunSequence run;
    @javax.annotation.Nullable public EndingSequence ending;
    @javax.annotation.Nullable public OutsideHouse outside;
    @javax.annotation.Nullable public MazeNightmare maze;

    public final UnknownDirector director = new UnknownDirector();
    public final ManualEvents manual = new ManualEvents();
    public final CountyEvents county = new CountyEvents();
    public final V1Events events = new V1Events();

    /** Maze-nightmare scheduling: -1 = idle, >=0 = ticks until it claims the sleepers. */
    private int mazeIn = -1;
    private final java.util.Map<UUID, BlockPos> mazeBeds = new LinkedHashMap<>();
    /** Last night that rolled for the maze; groups roll at most once per night. */
    private long rolledNight = Long.MIN_VALUE;
    private int quietTicks;

    private S2CClientStatePacket lastState = S2CClientStatePacket.NONE;
    /** Latest state addressed to the whole story group. */
    private S2CClientStatePacket groupState = S2CClientStatePacket.NONE;
    /** Per-player view of the group state. */
    private final Map<UUID, View> views = new HashMap<>();
    /** Game time until which music stays held. */
    private long holdMusicUntil;

    /**
     * What one player currently sees of their story group. States and the input
     * lock are per-player.
     */
    private static final class View {
        @Nullable ServerPlayer player;
        @Nullable S2CClientStatePacket last;
        boolean locked;
        @Nullable Vec3 lockPos;
        @Nullable Boolean musicHold;
        @Nullable Boolean canSprint;
        int nightmareIn = -1;
        int online;

        /** Track the input lock position, and send the state only on change. */
        void show(ServerPlayer p, S2CClientStatePacket state) {
            player = p;
            boolean was = locked;
            locked = state.lockMovement();
            // The anchor is taken only when a lock begins or has no position yet, so resending a
            // locked state does not move it; unlocking clears it.
            if (locked && (!was || lockPos == null)) {
                lockPos = p.m_20182_();
            } else if (!locked) {
                lockPos = null;
            }
            // Lock bookkeeping above runs even when the packet itself is suppressed as a
            // duplicate.
            if (state.equals(last)) return;
            last = state;
            ModNetwork.sendOnly(p, state);
        }
    }

    public StorySession(UUID playerId) {
        // A solo session uses the player's own UUID string as its group name.
        this(playerId, playerId.toString());
    }

    public StorySession(String group) {
        this(idOf(group), group);
    }

    private StorySession(UUID playerId, String group) {
        this.playerId = playerId;
        this.group = group;
    }

    private static UUID idOf(String group) {
        try {
            return UUID.fromString(group);
        } catch (IllegalArgumentException e) {
            // Group names that are not UUIDs map to a name-based UUID of their UTF-8 bytes, so the
            // same name always gives the same id.
            return UUID.nameUUIDFromBytes(group.getBytes(StandardCharsets.UTF_8));
        }
    }

    private View view(ServerPlayer player) {
        // The stored player is refreshed on every lookup, so the view always holds the latest
        // object passed in.
        View v = views.computeIfAbsent(player.m_20148_(), id -> new View());
        v.player = player;
        return v;
    }

    public void tick(ServerPlayer player, PlayerStory story) {
        ticksOnline++;
        // lead is whichever member ticked this session last.
        lead = player.m_20148_();

        // Per-member bookkeeping runs even while the ticking player is dead.
        List<ServerPlayer> members = StoryGroups.members(player);
        // Runs before the alive check so locks, nightmare messages and late arrivals still advance
        // for other members.
        tickMembers(members, story);

        if (!player.m_6084_()) return;

        // An active or starting maze owns the clock for this tick.
        if (tickMaze(player, story, members)) {
            tickMusicHold(player, story, members);
            return;
        }
        county.tick(player, story, this);
        events.tick(player, story, this);
        sweepLoops(members);
        if (quietTicks > 0) {
            // Phase and event ticks pause for a short while after the maze.
            quietTicks--;
        } else {
            switch (story.phase) {
                case PHASE_1 -> Phase1Planks.tick(player, story, this);
                case PHASE_2 -> Phase2Screams.tick(player, story, this);
                case PHASE_3 -> Phase3Sleepless.tick(player, story, this);
                case PHASE_4 -> Phase4Signs.tick(player, story, this);
                case PHASE_5 -> Phase5OldMan.tick(player, story, this);
                default -> {
                }
            }
            director.tick(player, story, this);
            manual.tick(player, story, this);
        }
        tickMusicHold(player, story, members);
    }

    /** Per-member view state: locks, the nightmare delay, maze wake-up, late arrival. */
    private void tickMembers(List<ServerPlayer> members, PlayerStory story) {
        // Views of players no longer in the group are dropped each tick, which also resets their
        // online counter.
        views.keySet().removeIf(id -> members.stream().noneMatch(m -> m.m_20148_().equals(id)));
        for (ServerPlayer m : members) {
            View v = view(m);
            v.online++;
            if (v.locked) enforceLock(m, v);
            // nightmareIn counts down to 0 and the message goes out on the tick it reaches 0; -1
            // and 0 both mean nothing is pending.
            if (v.nightmareIn > 0 && --v.nightmareIn == 0) {
                com.quanevio.mulberry_county.story.StoryGroups.personal(() ->
                        StoryText.narrate(m, "story.mulberry_county.nightmare"));
            }

            PlayerRecord record = StoryManager.record(m);
            // A remembered maze bed without a running maze for this player.
            if (record.mazeBed != null && (maze == null || !maze.has(m))) {
                if (m.m_9236_().m_46472_() == ModKeys.THE_MAZE) {
                    sendStateTo(m, S2CClientStatePacket.NONE);
                    MazeNightmare.wakeUp(m);
                    v.nightmareIn = NIGHTMARE_MESSAGE_DELAY;
                    // Math.max keeps a longer quiet period already running from being shortened.
                    quietTicks = Math.max(quietTicks, QUIET_AFTER_MAZE_TICKS);
                } else {
                    // Not in the maze any more: forget the bed.
                    record.mazeBed = null;
                    record.markDirty();
                }
            }

            // Late arrival: the group has already arrived but this member has not.
            if (story.arrived && !record.arrived && v.online >= 10) {
                DayOne.lateArrival(m);
            }
        }
    }

    public static final int MAZE_DELAY_TICKS = 10;
    public static final int NIGHTMARE_MESSAGE_DELAY = 25;
    public static final int QUIET_AFTER_MAZE_TICKS = 160;

    /** Advance an active nightmare / countdown. True while the maze owns the clock. */
    private boolean tickMaze(ServerPlayer player, PlayerStory story, List<ServerPlayer> members) {
        if (maze != null) {
            List<ServerPlayer> woke = new ArrayList<>();
            // False means the maze ended; woke collects members who left it this tick.
            if (!maze.tick(this, story, members, woke)) {
                maze = null;
                // 160 ticks is about 8 seconds at 20 ticks per second before phase, director and
                // manual ticks resume.
                quietTicks = QUIET_AFTER_MAZE_TICKS;
            }
            for (ServerPlayer m : woke) view(m).nightmareIn = NIGHTMARE_MESSAGE_DELAY;
            return true;
        }

        if (mazeIn < 0) return false;
        // Post-decrement: with MAZE_DELAY_TICKS at 10 the countdown returns on ten ticks (10 down
        // to 1) and fires on the eleventh, when 0 fails the test and mazeIn drops to -1.
        if (mazeIn-- > 0) return false;

        // Fire: re-check everything, the world may have changed since the roll.
        Map<UUID, BlockPos> beds = new LinkedHashMap<>(mazeBeds);
        mazeBeds.clear();
        mazeIn = -1;
        // If anything changed since scheduling, the pending beds are dropped, not kept for a later
        // retry.
        if (beds.isEmpty() || !MazeNightmare.possible(story) || !isIdle()) return false;
        List<ServerPlayer> sleepers = new ArrayList<>();
        for (ServerPlayer m : members) {
            if (beds.containsKey(m.m_20148_()) && WorldUtil.inOverworld(m) && m.m_6084_()) {
                sleepers.add(m);
            }
        }
        if (sleepers.isEmpty()) return false;
        maze = MazeNightmare.start(sleepers, beds, story, this);
        // start may return null, in which case the normal tick continues this same tick.
        return maze != null;
    }

    // ---- input events -------------------------------------------------------

    /** A player spent the night. One roll per group per night, at most. */
    public void onNightSlept(ServerPlayer player, PlayerStory story, BlockPos bed) {
        if (maze != null || !WorldUtil.inOverworld(player)) return;
        // A pending maze takes further sleepers without a new roll.
        if (mazeIn >= 0) {
            // A maze is already pending; this sleeper joins it.
            mazeBeds.put(player.m_20148_(), bed.m_7949_());
            return;
        }
        long night = StoryTime.day(player.f_8924_.m_129783_().m_46468_());
        // Groups of more than one roll at most once per night, whichever member sleeps first; a
        // solo player may roll again on each sleep of the same night.
        if (night == rolledNight && StoryGroups.members(player).size() > 1) return;
        // The night is recorded before the roll, so a failed roll also uses up the night.
        rolledNight = night;
        if (MazeNightmare.possible(story) && MazeNightmare.rolls(player.m_217043_(), story)) {
            startMazeSoon(player, bed);
        } else if (isIdle()) {
            // The county nightmare is only offered when the roll fails and nothing else is in
            // flight.
            county.scares.maybeNightmare(player, story, this);
        }
    }

    public void onStoryAction(ServerPlayer player, PlayerStory story, C2SStoryActionPacket.Action action, int value) {
        switch (action) {
            case HOMEWORK_DONE -> DayOne.onHomeworkDone(player, story, this);
            case NIGHTMARE_DONE -> county.scares.onNightmareDone(player, this);
            case FAKE_CRASH_CLOSED -> county.scares.onCrashClosed(player, this);
            case CREDITS_DONE -> StrandedScript.onCreditsDone(player, story, this);
        }
    }

    /** Start the maze after a short delay. */
    public void startMazeSoon(ServerPlayer player, BlockPos bed) {
        mazeBeds.put(player.m_20148_(), bed.m_7949_());
        // Calling again restarts the countdown at the full delay.
        mazeIn = MAZE_DELAY_TICKS;
    }

    /** Start the maze after a short delay for the session's own player. */
    public void startMazeSoon(BlockPos bed) {
        mazeBeds.put(playerId, bed.m_7949_());
        mazeIn = MAZE_DELAY_TICKS;
    }

    public void onLogin(ServerPlayer player, PlayerStory story) {
        if (StoryGroups.members(player).size() > 1) {
            onJoin(player, story);
            return;
        }
        // A solo login starts with a clean client state.
        ticksOnline = 0;
        views.clear();
        sendState(player, S2CClientStatePacket.NONE);
        county.onLogin(player, story);
    }

    /** One member joined an ongoing story group; never reset the group for them. */
    private void onJoin(ServerPlayer player, PlayerStory story) {
        // Dropping the old view first forces the state to be sent again and restarts the online
        // counter.
        views.remove(player.m_20148_());
        View v = view(player);
        S2CClientStatePacket now = groupState != null ? groupState : S2CClientStatePacket.NONE;
        // A joining member never receives a movement-locking state; they get NONE in its place.
        v.show(player, now.lockMovement() ? S2CClientStatePacket.NONE : now);
        com.quanevio.mulberry_county.story.StoryGroups.personal(() ->
                Objectives.resend(player, story));
    }

    /** Remove per-player state for a member who left the group. */
    public void onMemberLeft(ServerPlayer player) {
        views.remove(player.m_20148_());
        mazeBeds.remove(player.m_20148_());
        if (maze != null) maze.remove(player);
        county.onMemberLeft(player);
    }

    /** Tear down any active encounter immediately. */
    public void dispose() {
        if (oldMan != null) {
            oldMan.dispose();
            oldMan = null;
        }
        if (guest != null) {
            StoryEntities.release(guest);
            guest = null;
        }
        if (window != null) {
            window.dispose();
            window = null;
        }
        if (run != null) {
            run = null;
        }
        if (ending != null) {
            ending.dispose();
            ending = null;
        }
        outside = null;
        maze = null;
        mazeIn = -1;
        mazeBeds.clear();
        director.dismissNow();
        manual.dispose();
        county.dispose();
        events.dispose(null);
        // Only the lock is released here; each view keeps its last packet, so the client is
        // updated by the next differing state.
        for (View v : views.values()) {
            v.locked = false;
            v.lockPos = null;
        }
    }

    /**
     * When nothing story-owned has been in flight for a while, stop any
     * looping audio still playing for the members.
     */
    private int idleTicks;

    private void sweepLoops(List<ServerPlayer> members) {
        idleTicks = isIdle() ? idleTicks + 1 : 0;
        // After 60 idle ticks, loops are stopped every 20 ticks: at 60, 80, 100 and so on, until
        // something becomes active.
        if (idleTicks < 60 || idleTicks % 20 != 0) return;
        for (ServerPlayer m : members) {
            if (com.quanevio.mulberry_county.story.StoryAudio.mayLoop(m)) {
                com.quanevio.mulberry_county.story.StoryAudio.stopLoops(m);
            }
        }
    }

    /**
     * While other members are alive, only the dead player's part is dropped
     * and the group story goes on. If nobody is left alive, the session is
     * torn down.
     */
    public void onDeath(ServerPlayer player, PlayerStory story) {
        StoryGroups.personal(() -> StoryAudio.stopLoops(player));
        if (othersAlive(player)) {
            com.quanevio.mulberry_county.story.StoryGroups.personal(() ->
                    county.silence(player));
            county.onMemberLeft(player);
            // Dying during the ending still completes the story, even with others alive.
            if (story.isPhase5(Phase5Stage.ENDING)) {
                complete(player, story);
            }
            sendStateTo(player, S2CClientStatePacket.NONE);
            return;
        }
        county.silence(player);
        if (story.isPhase5(Phase5Stage.ENDING)) complete(player, story);
        // An outside-house stage falls back to ARMED.
        if (story.isPhase5(Phase5Stage.OUTSIDE_HOUSE)) {
            // The deadline is cleared together with the fallback to ARMED.
            story.outsideHouseDeadline = 0;
            story.setStage(Phase5Stage.ARMED);
            story.markDirty();
        }
        // Teardown runs before NONE is sent, so no encounter can push a new state afterwards.
        dispose();
        sendState(player, S2CClientStatePacket.NONE);
    }

    /** Is anyone besides this player still alive in the group? */
    private static boolean othersAlive(ServerPlayer player) {
        for (ServerPlayer m : StoryGroups.members(player)) {
            if (m != player && m.m_6084_()) return true;
        }
        return false;
    }

    public void onRespawn(ServerPlayer player, PlayerStory story) {
        // A solo respawn caps ticksOnline at 20; in a group it is left alone.
        if (StoryGroups.members(player).size() <= 1) ticksOnline = Math.min(ticksOnline, 20);
        // Dropping the view makes the NONE packet go out even if it matches the last one sent.
        views.remove(player.m_20148_());
        sendStateTo(player, S2CClientStatePacket.NONE);
    }

    public void onSleepAttempt(ServerPlayer player, PlayerStory story, PlayerSleepInBedEvent event) {
        net.minecraft.core.BlockPos bed = event.getPos();
        if (bed != null && player.m_9236_().m_46461_()
                && bedInReach(player, bed)
                && Tasks.tryRest(player, story, this)) {
            event.setResult(net.minecraft.world.entity.player.Player.BedSleepingProblem.OTHER_PROBLEM);
            return;
        }
        if (bed != null && !player.m_9236_().m_46461_() && bedInReach(player, bed)) {
            if (manual.isEncounterActive() || county.blocksSleep(player, story)
                    || events.blocksSleep()) {
                blockSleep(player, event, bed, "story.mulberry_county.dont_wanna_sleep");
                return;
            }
            switch (story.phase) {
                case PHASE_3 -> Phase3Sleepless.onSleepAttempt(player, story, this, event, bed);
                case PHASE_5 -> Phase5OldMan.onSleepAttempt(player, story, this, event, bed);
                default -> { }
            }
            // A null result means no phase handler decided; only then does sleepForbidden block.
            if (story.sleepForbidden && event.getResultStatus() == null) {
                blockSleep(player, event, bed, "story.mulberry_county.cannot_sleep");
            }
        }
    }

    /** Only a bed within arm's reach counts. */
    private static boolean bedInReach(ServerPlayer player, net.minecraft.core.BlockPos bed) {
        net.minecraft.world.phys.Vec3 c = net.minecraft.world.phys.Vec3.m_82539_(bed);
        // A box around the bed: 3.5 blocks on each horizontal axis and 2.5 vertically.
        return java.lang.Math.abs(player.m_20185_() - c.f_82479_) <= 3.5
                && java.lang.Math.abs(player.m_20186_() - c.f_82480_) <= 2.5
                && java.lang.Math.abs(player.m_20189_() - c.f_82481_) <= 3.5;
    }

    public static void blockSleep(ServerPlayer player,
                                  PlayerSleepInBedEvent event,
                                  net.minecraft.core.BlockPos bed,
                                  String messageKey) {
        player.m_9158_(player.m_9236_().m_46472_(), bed, player.m_146908_(), false, false);
        event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
        StoryGroups.personal(() -> StoryText.narrate(player, messageKey));
    }

    // ---- client state management --------------------------------------------

    public void sendState(ServerPlayer player, ClientMode mode, int timer, Apparition panel,
                          boolean jitter, boolean lock) {
        sendState(player, new S2CClientStatePacket(mode, timer, panel, jitter, lock));
    }

    public void sendState(ServerPlayer player, S2CClientStatePacket state) {
        // Group sends update both fields; sendStateTo updates only lastState, so groupState holds
        // the last group-wide state.
        lastState = state;
        groupState = state;
        for (ServerPlayer member : StoryGroups.audience(player)) {
            view(member).show(member, state);
        }
    }

    /** Send state to one player only. Duplicate packets are suppressed. */
    public void sendStateTo(ServerPlayer player, S2CClientStatePacket state) {
        lastState = state;
        view(player).show(player, state);
    }

    public void sendStateTo(ServerPlayer player, ClientMode mode, int timer, Apparition panel,
                            boolean jitter, boolean lock) {
        sendStateTo(player, new S2CClientStatePacket(mode, timer, panel, jitter, lock));
    }

    public ClientMode currentMode() {
        return lastState == null ? ClientMode.NONE : lastState.mode();
    }

    /** What one player is showing right now. */
    public ClientMode currentMode(ServerPlayer player) {
        View v = views.get(player.m_20148_());
        return v == null || v.last == null ? ClientMode.NONE : v.last.mode();
    }

    public boolean isInputLocked() {
        return lastState != null && lastState.lockMovement();
    }

    /** Whether this player's movement is currently locked. */
    public boolean isInputLocked(ServerPlayer player) {
        View v = views.get(player.m_20148_());
        return v != null && v.locked;
    }

    /** True while the group state shows the Old Man knocking. */
    public boolean isKnockLocked() {
        return groupState != null && groupState.mode() == ClientMode.OLD_MAN_KNOCKING;
    }

    /** Hold the music for at least this many ticks. */
    public void holdMusic(ServerPlayer player, int ticks) {
        // Holds only extend: a hold until 1000 stays at 1000 when hold(50) is called at game time
        // 900.
        holdMusicUntil = Math.max(holdMusicUntil, player.f_8924_.m_129783_().m_46467_() + ticks);
    }

    public boolean musicHeld(ServerPlayer player) {
        return !isIdle()
                || guest != null
                || manual.hasGuest()
                || director.isActive()
                || county.chain != null
                || player.f_8924_.m_129783_().m_46467_() < holdMusicUntil;
    }

    private void tickMusicHold(ServerPlayer player, PlayerStory story, List<ServerPlayer> members) {
        boolean hold = musicHeld(player);
        for (ServerPlayer member : members) {
            View v = view(member);
            // A pending nightmare message also holds the music.
            boolean held = hold || v.nightmareIn > 0;
            boolean sprint = canSprint(member, story);
            // A packet goes out only when either flag changed; the null start forces the first
            // send.
            if (v.musicHold != null && v.musicHold == held
                    && v.canSprint != null && v.canSprint == sprint) continue;
            v.musicHold = held;
            v.canSprint = sprint;
            ModNetwork.sendOnly(member, new S2CMusicHoldPacket(held, sprint));
        }
    }

    /** Sprinting is allowed after the story, outside the overworld, or while anything story-owned is active. */
    public boolean canSprint(ServerPlayer player, PlayerStory story) {
        return story.phase == com.quanevio.mulberry_county.story.StoryPhase.AFTERMATH
                || !WorldUtil.inOverworld(player)
                || musicHeld(player)
                || currentMode(player) != ClientMode.NONE
                || county.chain != null;
    }

    /**
     * Keep the player put horizontally. Only corrects real displacement;
     * the player's rotation is kept as it is.
     */
    private static void enforceLock(ServerPlayer player, View v) {
        if (v.lockPos == null) {
            v.lockPos = player.m_20182_();
            return;
        }
        double dx = player.m_20185_() - v.lockPos.f_82479_;
        double dz = player.m_20189_() - v.lockPos.f_82481_;
        // 0.09 is 0.3 squared: horizontal drift beyond 0.3 blocks is snapped back to the anchor.
        // Height and rotation stay as the player has them, and nothing happens without a
        // connection.
        if (dx * dx + dz * dz > 0.09 && player.f_8906_ != null) {
            player.f_8906_.m_9774_(v.lockPos.f_82479_, player.m_20186_(), v.lockPos.f_82481_,
                    player.m_146908_(), player.m_146909_());
        }
    }

    public void onDecision(ServerPlayer player, PlayerStory story, boolean letHimIn) {
        if (oldMan != null) oldMan.onDecision(player, letHimIn);
        manual.onDecision(player, letHimIn);
    }

    public void onSoundFinished(ServerPlayer player, PlayerStory story, StorySound sound) {
        if (oldMan != null) oldMan.onSoundFinished(sound);
        manual.onSoundFinished(sound);
    }

    public void onFinalBookClosed(ServerPlayer player, PlayerStory story) {
        Phase5OldMan.onFinalBookClosed(player, story, this);
    }

    public void onFinalBookOpened(ServerPlayer player, PlayerStory story) {
        manual.onFinalBookOpened(player, this);
    }

    /** Mark the whole story complete. */
    public void complete(ServerPlayer player, PlayerStory story) {
        // Completing twice is a no-op; only the first call sets AFTERMATH and flushes.
        if (story.phase == StoryPhase.AFTERMATH) return;
        story.setPhase(StoryPhase.AFTERMATH, 0);
        flush(player);
    }

    /** Write the saved story data to disk immediately. */
    public static void flush(ServerPlayer player) {
        StorySavedData.get(player.f_8924_).flush(player.f_8924_);
    }

    /** True when no story encounter is currently in progress. */
    public boolean isIdle() {
        return oldMan == null && window == null && run == null && ending == null && outside == null && maze == null
                && !manual.isEncounterActive()
                && !county.isBusy()
                && !events.isBusy();
    }

    /** True while a maze countdown is running. */
    public boolean isMazePending() {
        return mazeIn >= 0;
    }
}
