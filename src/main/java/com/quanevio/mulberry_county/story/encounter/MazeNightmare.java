/*
 * Runs a shared maze nightmare for sleeping players as a stage machine in the maze dimension.
 * start reuses or allocates the story's maze plot, builds it and places a room whose chest gets
 * the maze book. It also records each sleeper's bed and teleports everyone to the maze start, and
 * the caller then invokes tick repeatedly. tick drops sleepers who left the dimension, returns
 * fallers to the start and advances Stage: reach the room before timeLeft runs out, read the book
 * with the door shut, then stay quiet while something walks up, knocks and leaves. Both endings,
 * BURST and CAUGHT, go through wake, which strips the book and puts each player back beside their
 * bed through wakeUp.
 */
package com.quanevio.mulberry_county.story.encounter;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerRecord;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.ReturnPoint;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryItems;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySavedData;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.world.MazeWorld;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class MazeNightmare {
    /**
     * Chance used by both rolls overloads, except that AFTER_CHANCE replaces it once the story
     * phase is AFTERMATH.
     */
    public static final float CHANCE = 0.7f;
    public static final float AFTER_CHANCE = 0.15f;

    public static final int QUIET_TICKS = 100;
    /**
     * 3 * 60 * 20 = 3600 ticks, three minutes at twenty ticks per second; this is only the field
     * default, because start always replaces it with the difficulty's mazeTicks.
     */
    public static final int COUNTDOWN_TICKS = 3 * 60 * 20;
    public static final int SEEKING_TEXT_TICKS = 110;
    public static final int WAIT_TICKS = 50;
    public static final int SILENCE_TICKS = 40;
    public static final int BURST_TICKS = 8;
    public static final int CAUGHT_TICKS = 34;

    /**
     * Normal path is QUIET, SEEKING, ROOM, WAIT, COMING, KNOCKING, LEAVING, SILENCE, BURST; ROOM
     * and WAIT can fall back, and CAUGHT is reached from SEEKING on timeout or from any listening
     * stage.
     */
    public enum Stage { QUIET, SEEKING, ROOM, WAIT, COMING, KNOCKING, LEAVING, SILENCE, BURST, CAUGHT }

    private final ServerLevel level;
    private final MazeWorld.Room room;
    private final int plot;
    /**
     * UUIDs of players still in this nightmare; entries go when a player leaves the dimension,
     * wakes, or is passed to remove.
     */
    private final List<UUID> sleepers = new ArrayList<>();

    private Stage stage = Stage.QUIET;
    private int ticks;
    /**
     * Reset to zero by setStage, so every stage threshold counts from the tick that stage began,
     * while ticks keeps running.
     */
    private int stageTicks;
    private int timeLeft = COUNTDOWN_TICKS;
    /**
     * Latched true by onItemUsed and never cleared, so a book read before the whole group reaches
     * the room still counts.
     */
    private boolean bookRead;
    /**
     * Set by onNoise and cleared on every tick that has players present, so one noise is judged
     * only once.
     */
    private boolean noise;

    private MazeNightmare(ServerLevel level, MazeWorld.Room room, int plot) {
        this.level = level;
        this.room = room;
        this.plot = plot;
    }

    public static boolean rolls(RandomSource random) {
        return random.m_188501_() < CHANCE;
    }

    public static boolean rolls(RandomSource random, PlayerStory story) {
        return random.m_188501_() < (afterTheEnd(story) ? AFTER_CHANCE : CHANCE);
    }

    /**
     * True while the maze is not done yet, or at any time in AFTERMATH, so the nightmare repeats
     * only after the story's end.
     */
    public static boolean possible(PlayerStory story) {
        return !story.mazeDone || afterTheEnd(story);
    }

    private static boolean afterTheEnd(PlayerStory story) {
        return story.phase == StoryPhase.AFTERMATH;
    }

    @Nullable
    public static MazeNightmare start(List<ServerPlayer> sleepers, Map<UUID, BlockPos> beds,
                                      PlayerStory story, StorySession session) {
        // The first sleeper acts as host, so the list must not be empty; its server supplies the
        // maze level, the room's random source and the difficulty.
        ServerPlayer host = sleepers.get(0);
        ServerLevel level = host.f_8924_.m_129880_(ModKeys.THE_MAZE);
        if (level == null) {
            MulberryCounty.LOGGER.error("The maze dimension is missing.");
            return null;
        }

        // a plot is allocated only once per story and reused afterwards
        if (story.mazePlot < 0) story.mazePlot = StorySavedData.get(host.f_8924_).allocateMazePlot();
        MazeWorld.build(level, story.mazePlot);
        MazeWorld.Room room = MazeWorld.placeRoom(level, story.mazePlot, host.m_217043_());
        // The book goes into slot 13 only if the room's chest position holds a chest block entity;
        // otherwise no book is placed.
        if (level.m_7702_(room.chest()) instanceof ChestBlockEntity chest) {
            chest.m_6836_(13, StoryItems.mazeBook());
        }
        // Marked before anyone is moved, so possible() turns false for a non-aftermath story even
        // if this nightmare ends early.
        story.mazeDone = true;

        MazeNightmare maze = new MazeNightmare(level, room, story.mazePlot);
        maze.timeLeft = Rules.difficulty(host.f_8924_).mazeTicks;
        for (ServerPlayer player : sleepers) {
            PlayerRecord record = StoryManager.record(player);
            // beds must hold an entry for every sleeper; the stored position is what wakeUp later
            // uses to stand the player back up.
            record.mazeBed = beds.get(player.m_20148_()).m_7949_();
            record.markDirty();
            maze.sleepers.add(player.m_20148_());
        }
        StorySession.flush(host);

        Vec3 spawn = MazeWorld.start(story.mazePlot);
        for (ServerPlayer player : sleepers) {
            if (player.m_5803_()) player.m_5796_();
            player.m_8999_(level, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, MazeWorld.startYaw(), 0.0F);
            // Every sleeper starts in ClientMode.MAZE with a zero countdown, the same state show
            // sends during QUIET.
            session.sendStateTo(player, ClientMode.MAZE, 0, Apparition.NONE, false, false);
        }
        return maze;
    }

    public int ticks() { return ticks; }
    public Stage stage() { return stage; }
    public MazeWorld.Room room() { return room; }
    public int timeLeft() { return timeLeft; }
    public boolean has(ServerPlayer player) { return sleepers.contains(player.m_20148_()); }
    public void remove(ServerPlayer player) { sleepers.remove(player.m_20148_()); }

    /**
     * A maze book read by any one sleeper counts for the whole group.
     */
    public void onItemUsed(ItemStack stack) {
        if (StoryItems.isStoryBook(stack, "maze")) bookRead = true;
    }

    public void onNoise() {
        noise = true;
    }

    /**
     * These are the stages in which the thing is outside the door; noise during WAIT or BURST is
     * ignored.
     */
    private boolean listening() {
        return stage == Stage.COMING || stage == Stage.KNOCKING || stage == Stage.LEAVING || stage == Stage.SILENCE;
    }

    /** Returns false once the nightmare is over for everyone still in it. */
    public boolean tick(StorySession session, PlayerStory story,
                        List<ServerPlayer> members, List<ServerPlayer> woke) {
        // sleepers who are no longer in the maze dimension drop out of the nightmare
        List<ServerPlayer> in = new ArrayList<>();
        for (ServerPlayer player : members) {
            // members may include players who were never in this nightmare or already dropped out;
            // they are skipped.
            if (!sleepers.contains(player.m_20148_())) continue;
            if (player.m_9236_().m_46472_() != ModKeys.THE_MAZE) {
                PlayerRecord record = StoryManager.record(player);
                // Clearing mazeBed before dropping the player keeps a later wakeUp from using this
                // nightmare's bed, and NONE resets their client state.
                record.mazeBed = null;
                record.markDirty();
                sleepers.remove(player.m_20148_());
                session.sendStateTo(player, S2CClientStatePacket.NONE);
                continue;
            }
            in.add(player);
        }
        // With nobody left the counters stop and the caller is told the nightmare is over.
        if (in.isEmpty()) return false;
        ticks++;
        stageTicks++;

        // anyone who falls below the maze is sent back to its start
        Vec3 spawn = MazeWorld.start(plot);
        for (ServerPlayer player : in) {
            // Anyone below Y 62 is moved back to the start, keeping their yaw; this is skipped in
            // CAUGHT so the jumpscare is not interrupted.
            if (player.m_20186_() < 62.0 && stage != Stage.CAUGHT) {
                player.m_8999_(level, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, player.m_146908_(), 0.0F);
            }
        }

        // Every present sleeper must be inside the room, so a single straggler keeps the group in
        // SEEKING.
        boolean allInRoom = in.stream().allMatch(player -> room.contains(player.m_20182_()));
        boolean doorShut = doorShut();
        // The flag is read and cleared before the listening check, so noise made in a
        // non-listening stage is discarded rather than carried into a later one.
        boolean madeNoise = noise;
        noise = false;

        // while it is outside, any noise or an open door gets everyone caught
        if (listening() && (madeNoise || !doorShut)) {
            // caught switches to CAUGHT, which is not a listening stage, so this fires once; the
            // CAUGHT case then waits CAUGHT_TICKS before waking everyone.
            caught(in, session);
            return true;
        }

        switch (stage) {
            case QUIET -> {
                show(in, session);
                if (stageTicks >= QUIET_TICKS) {
                    each(in, player -> StoryText.ominous(player, "story.mulberry_county.maze_seeking", SEEKING_TEXT_TICKS));
                    setStage(Stage.SEEKING);
                    // show runs again after the switch, so the seeking countdown state reaches
                    // clients on the same tick.
                    show(in, session);
                }
            }
            case SEEKING -> {
                if (allInRoom) {
                    setStage(Stage.ROOM);
                    show(in, session);
                } else if (--timeLeft <= 0) {
                    caught(in, session);
                } else {
                    show(in, session);
                }
            }
            case ROOM -> {
                if (!allInRoom) {
                    setStage(Stage.SEEKING);
                    show(in, session);
                } else if (bookRead && doorShut) {
                    setStage(Stage.WAIT);
                }
            }
            case WAIT -> {
                // Leaving the room or opening the door returns to ROOM, which drops to SEEKING on
                // its next tick if someone is outside, or waits for the door to shut again and
                // restarts the 50 ticks.
                if (!allInRoom || !doorShut) {
                    setStage(Stage.ROOM);
                    break;
                }
                if (stageTicks >= WAIT_TICKS) {
                    setStage(Stage.COMING);
                    each(in, player -> StoryAudio.at(player, StorySound.MAZE_STEPS_APPROACH, room.mazeSide(), 1.0F, 1.0F));
                }
            }
            case COMING -> {
                // Each sound stage lasts exactly its sound's durationTicks, so every transition
                // lines up with the end of the audio.
                if (stageTicks >= StorySound.MAZE_STEPS_APPROACH.durationTicks()) {
                    setStage(Stage.KNOCKING);
                    each(in, player -> {
                        StoryAudio.at(player, StorySound.MAZE_KNOCKING, room.mazeSide(), 1.0F, 1.0F);
                        StoryText.ominous(player, "story.mulberry_county.dont_open_the_door",
                                StorySound.MAZE_KNOCKING.durationTicks());
                    });
                }
            }
            case KNOCKING -> {
                if (stageTicks >= StorySound.MAZE_KNOCKING.durationTicks()) {
                    setStage(Stage.LEAVING);
                    each(in, player -> StoryAudio.at(player, StorySound.MAZE_STEPS_LEAVE, room.mazeSide(), 1.0F, 1.0F));
                }
            }
            case LEAVING -> {
                if (stageTicks >= StorySound.MAZE_STEPS_LEAVE.durationTicks()) setStage(Stage.SILENCE);
            }
            case SILENCE -> {
                // After LEAVING, SILENCE_TICKS of quiet must pass before burst opens the door; any
                // noise or open door in that time still gets everyone caught.
                if (stageTicks >= SILENCE_TICKS) burst(in);
            }
            case BURST -> {
                // wake always returns false, so the nightmare ends BURST_TICKS after the door is
                // flung open.
                if (stageTicks >= BURST_TICKS) return wake(in, session, woke);
            }
            case CAUGHT -> {
                if (stageTicks >= CAUGHT_TICKS) return wake(in, session, woke);
            }
        }
        return true;
    }

    private void show(List<ServerPlayer> in, StorySession session) {
        for (ServerPlayer player : in) {
            // ROOM and every later stage fall to default, so from ROOM on clients just show the
            // room state.
            switch (stage) {
                case QUIET -> session.sendStateTo(player, ClientMode.MAZE, 0, Apparition.NONE, false, false);
                case SEEKING -> {
                    // already in the room, nothing left to count down to
                    if (room.contains(player.m_20182_())) {
                        session.sendStateTo(player, ClientMode.MAZE_ROOM, 0, Apparition.NONE, false, false);
                    } else if (session.currentMode(player) != ClientMode.MAZE_SEEKING) {
                        // the countdown state is sent only when the player enters the seeking mode
                        session.sendStateTo(player, ClientMode.MAZE_SEEKING, timeLeft, Apparition.NONE, false, false);
                    }
                }
                default -> session.sendStateTo(player, ClientMode.MAZE_ROOM, 0, Apparition.NONE, false, false);
            }
        }
    }

    private static void each(List<ServerPlayer> in, Consumer<ServerPlayer> action) {
        for (ServerPlayer player : in) {
            // Each player's action runs inside its own StoryGroups.personal call rather than one
            // call for the whole group.
            StoryGroups.personal(() -> action.accept(player));
        }
    }

    private void setStage(Stage next) {
        stage = next;
        stageTicks = 0;
    }

    private boolean doorShut() {
        BlockState state = level.m_8055_(room.door());
        // The door counts as shut only if the block is still a DoorBlock whose state gives false
        // from m_52815_; a broken or replaced door counts as open.
        return state.m_60734_() instanceof DoorBlock door && !door.m_52815_(state);
    }

    private void burst(List<ServerPlayer> in) {
        setStage(Stage.BURST);
        BlockState state = level.m_8055_(room.door());
        if (state.m_60734_() instanceof DoorBlock door) {
            // tick calls burst only after confirming in is non-empty, so in.get(0) always has a
            // player to pass to m_153165_.
            door.m_153165_(in.get(0), level, state, room.door(), true);
        }
        each(in, player -> {
            StoryAudio.direct(player, StorySound.DOOR_SLAM, 1.0F);
            StoryAudio.vanillaAt(player, SoundEvents.f_12601_, Vec3.m_82512_(room.door()), 1.0F, 0.8F);
        });
    }

    private void caught(List<ServerPlayer> in, StorySession session) {
        // Stage changes first, so listening() is false from now on and caught cannot run twice.
        setStage(Stage.CAUGHT);
        // stop the footsteps and knocking before the shriek plays
        each(in, player -> {
            StoryAudio.stop(player, StorySound.MAZE_STEPS_APPROACH);
            StoryAudio.stop(player, StorySound.MAZE_KNOCKING);
            StoryAudio.stop(player, StorySound.MAZE_STEPS_LEAVE);
            StoryAudio.direct(player, StorySound.UNKNOWN_SHRIEK, 1.0F);
            StoryAudio.direct(player, StorySound.CLOSET_BURST, 1.0F);
            // The jumpscare lasts CAUGHT_TICKS, the same 34 ticks the CAUGHT stage waits before
            // wake.
            session.sendStateTo(player, new S2CClientStatePacket(ClientMode.JUMPSCARE, CAUGHT_TICKS,
                    Apparition.CLOSET_BURST, true, true));
        });
    }

    private boolean wake(List<ServerPlayer> in, StorySession session, List<ServerPlayer> woke) {
        for (ServerPlayer player : in) {
            session.sendStateTo(player, S2CClientStatePacket.NONE);
            wakeUp(player);
            sleepers.remove(player.m_20148_());
            // Each player is added to woke so the caller can handle them once tick returns false.
            woke.add(player);
        }
        return false;
    }

    /** Takes the maze book away and returns the player to the overworld beside their bed. */
    public static void wakeUp(ServerPlayer player) {
        PlayerRecord record = StoryManager.record(player);
        BlockPos bed = record.mazeBed;
        // The bed is read and cleared before moving the player, so a second call takes the
        // ReturnPoint path.
        record.mazeBed = null;
        StorySession.flush(player);

        Inventory inventory = player.m_150109_();
        // Every slot holding a maze story book is emptied, so no copy of the book leaves the maze.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (StoryItems.isStoryBook(inventory.m_8020_(slot), "maze")) {
                inventory.m_6836_(slot, ItemStack.f_41583_);
            }
        }

        ServerLevel overworld = player.f_8924_.m_129783_();
        // With no recorded bed the player goes to their ReturnPoint in the overworld instead.
        Vec3 stand = bed != null ? besideBed(overworld, bed, player.m_146908_()) : null;
        if (stand == null) {
            ReturnPoint.inOverworld(player).teleport(player);
            return;
        }
        player.m_8999_(overworld, stand.f_82479_, stand.f_82480_, stand.f_82481_, player.m_146908_(), 0.0F);
    }

    /**
     * Loads the bed's chunk and finds a stand-up position next to the bed,
     * falling back to the block above the bed.
     */
    @Nullable
    private static Vec3 besideBed(ServerLevel overworld, BlockPos bed, float yaw) {
        // Block coordinates become chunk coordinates by shifting right by four, so x = -17 gives
        // chunk -2, and the chunk is loaded before the block is read.
        overworld.m_6325_(bed.m_123341_() >> 4, bed.m_123343_() >> 4);
        BlockState state = overworld.m_8055_(bed);
        // If the block is no longer a bed, or no stand spot is found beside it, the fallback below
        // is used.
        if (state.m_60734_() instanceof BedBlock) {
            Optional<Vec3> stand = BedBlock.m_260958_(EntityType.f_20532_, overworld, bed,
                    state.m_61143_(BedBlock.f_54117_), yaw);
            if (stand.isPresent()) return stand.get();
        }
        return Vec3.m_82539_(bed.m_7494_());
    }
}
