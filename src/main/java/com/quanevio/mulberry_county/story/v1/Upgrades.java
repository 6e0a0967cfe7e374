/*
 * Collects one-shot scares and traces that story code triggers for a player: scratched words near
 * the front door, figures spawned for lightning and a scream, a lost shoe placed later where the
 * scream happened, footprints from a smashed window, trailing footsteps, knocks, a whisper and a
 * door peek. Most of them schedule follow-ups through the session's events.later queue and keep
 * progress in the story's v1 tag through V1. The only shared in-memory state is a static map of
 * rattle-locked doors, keyed by packed position alone and emptied by clear.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.block.ScratchedWordsBlock;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Small standalone scares and traces used by the v1 story.
 */
public final class Upgrades {
    private Upgrades() {
    }

    /** Scratched words on the wall beside the front door, three blocks wide. */
    public static void onPhase4Begins(ServerPlayer player, PlayerStory story) {
        StorySession session = StoryManager.session(player);
        House home = session.county.home(player);
        if (home == null) {
            return;
        }
        House.DoorInfo door = Scenes.frontDoor(home, home.anchor());
        if (door == null) {
            return;
        }
        ServerLevel level = player.f_8924_.m_129783_();
        // The loop below tries shifts of 3, -5, 6 and -8 blocks along right, starting one above
        // the door, and stops at the first spot place accepts; if none fits, nothing is placed and
        // no message is scheduled.
        Direction out = door.outward();
        Direction right = out.m_122424_().m_122427_();
        // try a few wall spots on either side of the door
        for (int shift : new int[]{3, -5, 6, -8}) {
            BlockPos base = door.pos().m_7494_().m_5484_(right, shift); // one above the door, shifted sideways
            if (place(level, base, out, right)) {
                StorySession s = StoryManager.session(player);
                // The message comes 8 * 20 ticks after placement, and only when placing succeeded.
                s.events.later(8 * 20, () -> StoryText.you(player, "you.mulberry_county.scratched_words"));
                return;
            }
        }
    }

    /**
     * Checks all three cells before writing any, so a spot is used whole or not at all. Cells sit
     * one step out from the wall at offsets -1, 0 and +1 along right, and are written with PART 0,
     * 1 and 2 in that order, all facing out. A cell passes when either of the first two state
     * checks holds and the block one step back toward the wall passes the face test toward out;
     * since || binds looser than &&, a failing wall test rejects the cell either way.
     */
    private static boolean place(ServerLevel level, BlockPos center, Direction out, Direction right) {
        BlockPos[] cells = {
                center.m_5484_(right, -1).m_121945_(out),
                center.m_121945_(out),
                center.m_121945_(right).m_121945_(out),
        };
        for (BlockPos c : cells) {
            BlockState here = level.m_8055_(c);
            BlockPos wall = c.m_121945_(out.m_122424_());
            if (!here.m_60795_() && !here.m_247087_()
                    || !level.m_8055_(wall).m_60783_(level, wall, out)) {
                return false; // spot taken, or no wall to hang it on
            }
        }
        for (int i = 0; i < cells.length; i++) {
            level.m_7731_(cells[i], ModBlocks.SCRATCHED_WORDS.get().m_49966_()
                    .m_61124_(ScratchedWordsBlock.FACING, out)
                    .m_61124_(ScratchedWordsBlock.PART, i), 3);
        }
        return true;
    }

    /** A tall figure stands in the lightning flash, then flees and is gone. */
    public static void onLightning(ServerPlayer player, BlockPos strike) {
        // The figure stands six blocks from the strike, opposite the player's flat look direction;
        // ground is searched from two above the strike's y, and a NaN result cancels the spawn.
        Vec3 at = Vec3.m_82539_(strike).m_82549_(Motion.flatLook(player).m_82490_(-6.0));
        double y = WorldUtil.groundY(player.m_284548_(), at.f_82479_, at.f_82481_, strike.m_123342_() + 2, 2);
        if (Double.isNaN(y)) {
            return;
        }
        UnknownEntity tall = Motion.spawnUnknown(player.m_284548_(), new Vec3(at.f_82479_, y, at.f_82481_),
                Apparition.TALL_UNKNOWN, ApparitionAnim.STILL, player);
        // The figure is still for 5 ticks, flees from tick 5 and is released at tick 18.
        StoryManager.session(player).events.later(5, () -> tall.setAnim(ApparitionAnim.FLEE));
        StoryManager.session(player).events.later(18, () -> StoryEntities.release(tall));
    }

    /** A choking figure at the scream runs off; its spot is remembered for the lost shoe. */
    public static void onScream(ServerPlayer player, Vec3 woods) {
        ServerLevel level = player.m_284548_();
        double y = WorldUtil.groundY(level, woods.f_82479_, woods.f_82481_, woods.f_82480_, 2);
        if (Double.isNaN(y)) {
            return;
        }
        Vec3 at = new Vec3(woods.f_82479_, y, woods.f_82481_);
        UnknownEntity victim = Motion.spawnUnknown(level, at, Apparition.FIELD_CHOKING,
                ApparitionAnim.JITTER, player);
        // move it away from the player for a moment
        Vec3 away = at.m_82546_(player.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        StorySession session = StoryManager.session(player);
        // Eight moves run at ticks 12, 14, up to 26, each setting the position i * 0.9 blocks
        // along away from the spawn spot, so the last is 7.2 blocks out; y is taken from the
        // victim's current position. Release at tick 30 follows the last move, and a move is
        // skipped once victim.m_213877_() is true.
        for (int i = 1; i <= 8; i++) {
            Vec3 step = at.m_82549_(away.m_82490_(i * 0.9));
            session.events.later(10 + i * 2, () -> {
                if (!victim.m_213877_()) {
                    victim.m_6034_(step.f_82479_, victim.m_20186_(), step.f_82481_);
                }
            });
        }
        session.events.later(30, () -> StoryEntities.release(victim));
        // remember where the shoe will turn up
        PlayerStory story = StoryManager.story(player);
        // Stores the spawn spot under "shoe", which tickShoe later reads and may move.
        V1.pos(story, "shoe", BlockPos.m_274446_(at));
    }

    /** Places the remembered shoe by day and notes when someone comes near it. */
    public static void tickShoe(ServerPlayer player, PlayerStory story) {
        BlockPos shoe = V1.pos(story, "shoe");
        if (shoe == null) {
            return;
        }
        ServerLevel level = player.f_8924_.m_129783_();
        // Placement happens once, guarded by shoePlaced, on the first tick when both level checks
        // pass. The search runs from 2 above the stored spot down to 3 below and takes the highest
        // air spot with a supporting block under it; if none matches, the shoe goes at the stored
        // spot itself. The chosen position then replaces the stored one.
        if (!V1.flag(story, "shoePlaced") && level.m_46461_() && level.m_46749_(shoe)) {
            // find an air spot that keeps a block under it
            BlockPos at = shoe;
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos p = shoe.m_6630_(dy);
                if (level.m_8055_(p).m_60795_()
                        && level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)) {
                    at = p;
                    break;
                }
            }
            level.m_7731_(at, ModBlocks.LOST_SHOE.get().m_49966_(), 3);
            V1.pos(story, "shoe", at);
            V1.setFlag(story, "shoePlaced", true);
        }
        if (V1.flag(story, "shoePlaced") && !V1.flag(story, "shoeSeen")) {
            // Any one member of the player's group inside the 4-block check sets shoeSeen, so the
            // message is sent only once.
            for (ServerPlayer m : StoryGroups.members(player)) {
                if (m.m_20183_().m_123314_(shoe, 4)) {
                    V1.setFlag(story, "shoeSeen", true);
                    StoryText.you(player, "you.mulberry_county.lost_shoe");
                    return;
                }
            }
        }
    }

    /** Remembers a smashed window and lays footprints from it to the bed, or the house anchor. */
    public static void onGlass(ServerPlayer player, PlayerStory story, House home, BlockPos window) {
        // Overwrites any earlier lastSmash; the trail ends at the bed found in the home, or at the
        // anchor when findBed returns null, and its last argument is a game time 18,000 ticks
        // ahead of now.
        V1.pos(story, "lastSmash", window);
        BlockPos bed = home.findBed(player.f_8924_.m_129783_());
        BlockPos to = bed != null ? bed : home.anchor();
        Footprints.trail(player.f_8924_.m_129783_(), story, home, window, to,
                player.f_8924_.m_129783_().m_46467_() + 18_000L);
    }

    // =================================================================================
    // Footstep follower: steps sound a few blocks behind the player while they walk.
    // =================================================================================

    public static final class Follower {
        private final ServerPlayer player;
        /**
         * Position at the last counted step; a new step counts only once the player is at least
         * 1.2 blocks from it.
         */
        private Vec3 last;
        private int ticks;
        private int steps;

        public Follower(ServerPlayer player) {
            this.player = player;
            this.last = player.m_20182_();
        }

        /** @return false when done. */
        public boolean tick() {
            ticks++;
            // Keeps running while the player passes m_6084_, for at most 20 * 13 = 260 ticks, and
            // while steps is at most 12, so up to 13 steps can sound. Each sound is 3.2 blocks
            // behind along the flat look: a creak when the block above the player's position is
            // roofed, otherwise a vanilla sound.
            if (player.m_6084_() && ticks <= 20 * 13 && steps <= 12) {
                if (player.m_20182_().m_82554_(last) >= 1.2) {
                    last = player.m_20182_();
                    steps++;
                    Vec3 behind = player.m_20182_()
                            .m_82546_(Motion.flatLook(player).m_82490_(3.2));
                    boolean indoors = WorldUtil.isRoofed(player.m_9236_(), player.m_20183_().m_7494_());
                    StoryGroups.personal(() -> {
                        if (indoors) {
                            StoryAudio.at(player, StorySound.CREAK, behind, 1.0f, 0.85f);
                        } else {
                            StoryAudio.vanillaAt(player, SoundEvents.f_11992_, behind, 0.9f, 0.8f);
                        }
                    });
                }
                return true;
            }
            // The message only follows a run that reached tick 261 with more than 3 steps;
            // stopping earlier on the step cap or the player check ends silently.
            if (ticks > 20 * 13 && steps > 3) {
                StoryGroups.personal(() -> StoryText.you(player, "you.mulberry_county.footsteps_follow"));
            }
            return false;
        }
    }

    // =================================================================================
    // Knocks in an arc behind the player.
    // =================================================================================

    public static void walkingKnocks(ServerPlayer player, StorySession session) {
        Vec3 look = Motion.flatLook(player);
        // Adding PI turns the look angle around, so the first knock is directly behind the player
        // and each next one is 0.55 radians further, five knocks covering 2.2 radians, 4.5 blocks
        // out and 1.2 up, at ticks 0, 16, 32, 48 and 64. Positions are taken from where the player
        // stands now, not when each knock plays.
        double start = Math.atan2(look.f_82481_, look.f_82479_) + Math.PI;
        for (int i = 0; i < 5; i++) {
            double a = start + i * 0.55;
            Vec3 at = player.m_20182_().m_82520_(Math.cos(a) * 4.5, 1.2, Math.sin(a) * 4.5);
            session.events.later(i * 16, () ->
                    StoryAudio.at(player, StorySound.KNOCK, at, 0.55f, 0.7f));
        }
    }

    // =================================================================================
    // A whisper just behind the player.
    // =================================================================================

    public static void whisperName(ServerPlayer player) {
        // The sound is placed 1.6 blocks behind the eye position, against the flat look direction.
        Vec3 behind = player.m_146892_().m_82546_(Motion.flatLook(player).m_82490_(1.6));
        StoryAudio.at(player, StorySound.WHISPER, behind, 0.5f, 1.1f);
        StoryText.ominous(player, "story.mulberry_county.whisper_henry", 50);
    }

    // =================================================================================
    // Sometimes something peeks out from behind a door.
    // =================================================================================

    @Nullable
    public static UnknownEntity peekAt(ServerPlayer player, BlockPos door) {
        // Proceeds only when the random float is at most 0.35 + 0.35 * dread; with dread 0.5 the
        // cutoff is 0.525. Null is returned for a failed roll or when the block at door is not a
        // DoorBlock.
        if (player.m_217043_().m_188501_() > 0.35f + 0.35f * Rules.dread(player.f_8924_)) {
            return null;
        }
        BlockState state = player.m_9236_().m_8055_(door);
        if (!(state.m_60734_() instanceof DoorBlock)) {
            return null;
        }
        Direction facing = state.m_61143_(DoorBlock.f_52726_);
        // come from the side OPPOSITE the player, out of sight
        Vec3 toPlayer = player.m_20182_().m_82546_(Vec3.m_82512_(door));
        // A positive dot product between toPlayer and the door's facing vector puts the player on
        // the facing side, so the figure goes one block to the opposite side, and the reverse
        // otherwise.
        Direction behindDoor = toPlayer.m_82526_(new Vec3(facing.m_122429_(), 0, facing.m_122431_())) > 0
                ? facing.m_122424_() : facing;
        Vec3 at = Vec3.m_82539_(door.m_121945_(behindDoor));
        UnknownEntity peek = Motion.spawnUnknown(player.m_284548_(), at, Apparition.UNKNOWN_WINDOW,
                ApparitionAnim.PEER, player);
        // Raised one block after spawning.
        peek.m_6034_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_);
        return peek;
    }

    // =================================================================================
    // Doors locked against rattling until a game time, keyed by packed lower-door position.
    // =================================================================================

    private static final Map<Long, Long> RATTLE_LOCKED = new HashMap<>();

    /**
     * Stores game time plus ticks as the unlock time, replacing any earlier lock on the same door,
     * and plays a sound there. The key is the packed position alone, so equal positions in
     * different levels share one entry.
     */
    public static void lockForAWhile(ServerPlayer player, BlockPos lowerDoor, int ticks) {
        RATTLE_LOCKED.put(lowerDoor.m_121878_(), player.f_8924_.m_129783_().m_46467_() + ticks);
        StoryAudio.vanillaAt(player, SoundEvents.f_12626_,
                Vec3.m_82512_(lowerDoor), 0.7f, 0.5f);
    }

    /**
     * A door stays locked up to and including the stored time: locked at 1000 for 40 ticks, it is
     * still locked at 1040 and free at 1041, when the entry is removed. Expired entries are only
     * removed here, on lookup.
     */
    public static boolean isRattleLocked(ServerLevel level, BlockPos lowerDoor) {
        Long until = RATTLE_LOCKED.get(lowerDoor.m_121878_());
        if (until == null) {
            return false;
        }
        if (level.m_46467_() > until) {
            RATTLE_LOCKED.remove(lowerDoor.m_121878_());
            return false;
        }
        return true;
    }

    /**
     * Drops every lock at once.
     */
    public static void clear() {
        RATTLE_LOCKED.clear();
    }

    /** Watcher escalation step. */
    public static int watcherStep(ServerPlayer player) {
        // Reads the same key as V1.WATCHER_STEP.
        return V1.counter(StoryManager.story(player), "watcherStep");
    }

    public static void watcherSeen(ServerPlayer player) {
        PlayerStory story = StoryManager.story(player);
        // Adds one to the counter on each call.
        V1.setCounter(story, "watcherStep", V1.counter(story, "watcherStep") + 1);
    }
}
