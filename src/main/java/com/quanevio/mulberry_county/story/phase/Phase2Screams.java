package com.quanevio.mulberry_county.story.phase;

import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.v1.Upgrades;
import com.quanevio.mulberry_county.world.WorldUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Phase 2: a distant scream from the woods, once, during the event night,
 * while the player is awake and idle in the overworld.
 */
public final class Phase2Screams {

    /** Result of a manual scream (see {@link #triggerManually}). */
    public enum ManualResult {
        /** A scream is still playing; nothing played. */
        ALREADY_PLAYING,
        /** Sound played, nothing else. */
        PLAYED,
        /** Sound played and the real Phase 2 bookkeeping advanced too. */
        PLAYED_AS_PHASE_EVENT
    }

    private Phase2Screams() {
    }

    /** Enters Phase 2 and schedules the night's scream. */
    public static void begin(ServerPlayer player, PlayerStory story) {
        long dayTime = player.f_8924_.m_129783_().m_46468_();
        story.setPhase(StoryPhase.PHASE_2, 0);
        story.eventNight = StoryTime.upcomingNight(dayTime);
        story.screamPlayed = false;
        story.screamAt = 0L;
        StorySession.flush(player);
    }

    /**
     * Per-tick scream scheduler. Returns true on the tick the scream fires.
     */
    public static boolean tick(ServerPlayer player, PlayerStory story, StorySession session) {
        ServerLevel overworld = player.f_8924_.m_129783_();
        long dayTime = overworld.m_46468_();
        // Night over with the scream played moves on to Phase 3. If the player was asleep, away or
        // busy all night, the scream moves to the next night rather than being skipped.
        if (StoryTime.isNightOver(dayTime, story.eventNight)) {
            if (story.screamPlayed) {
                Phase3Sleepless.begin(player, story);
            } else {
                story.eventNight = StoryTime.upcomingNight(dayTime);
                story.screamAt = 0L;
                story.markDirty();
            }
            return false;
        }
        // A day earlier than the schedule allows resets it. With eventNight 10, day 9 keeps
        // waiting but day 8 reschedules.
        if (StoryTime.day(dayTime) < story.eventNight - 1) {
            story.eventNight = StoryTime.upcomingNight(dayTime);
            story.screamAt = 0L;
            story.markDirty();
            return false;
        }
        if (story.screamPlayed) {
            return false;
        }
        // Only during the event night, in the overworld, awake and idle.
        if (!StoryTime.isDuringNight(dayTime, story.eventNight)
                || !WorldUtil.inOverworld(player)
                || player.m_5803_()
                || !session.isIdle()) {
            return false;
        }
        long now = overworld.m_46467_();
        // A screamAt of 0 means not yet scheduled. The delay is 60 ticks plus a random extra below
        // 340. Once set, the time survives the conditions lapsing: the scream fires as soon as
        // they hold again and the time has passed.
        if (story.screamAt == 0L) {
            story.screamAt = now + 60L + player.m_217043_().m_188503_(340);
            story.markDirty();
            return false;
        }
        if (now < story.screamAt) {
            return false;
        }
        // Upgrades gets the same spot the sound came from. Manual screams never reach it.
        Vec3 woods = playScream(player);
        Upgrades.onScream(player, woods);
        story.screamPlayed = true;
        story.screamAt = 0L;
        StorySession.flush(player);
        return true;
    }

    /**
     * Plays the scream now. During Phase 2, before the scream has played, it
     * also counts as the phase event.
     */
    public static ManualResult triggerManually(ServerPlayer player, PlayerStory story, StorySession session) {
        long now = player.f_8924_.m_129783_().m_46467_();
        // Manual screams ignore time, phase and idleness. They only refuse to overlap a scream
        // still playing.
        if (session.manual.isScreamPlaying(now)) {
            return ManualResult.ALREADY_PLAYING;
        }
        playScream(player);
        session.manual.screamStarted(now);
        // Marking screamPlayed stops the scheduler from playing a second scream. The phase then
        // advances when the event night ends.
        boolean realBeat = story.phase == StoryPhase.PHASE_2 && !story.screamPlayed;
        if (realBeat) {
            story.screamPlayed = true;
            story.screamAt = 0L;
            StorySession.flush(player);
            return ManualResult.PLAYED_AS_PHASE_EVENT;
        }
        return ManualResult.PLAYED;
    }

    private static Vec3 playScream(ServerPlayer player) {
        RandomSource random = player.m_217043_();
        Vec3 woods = woodsPosition(player);
        // Pitch varies from 0.92 up to 1.04.
        StoryAudio.at(player, StorySound.WOODS_SCREAM, woods, 1.0F, 0.92F + random.m_188501_() * 0.12F);
        return woods;
    }

    /**
     * Picks a tree top 40-56 blocks away; without one, a point 48 blocks away
     * slightly above eye height.
     */
    static Vec3 woodsPosition(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        List<Vec3> trees = new ArrayList<>();
        // Unloaded columns are skipped rather than loaded.
        for (int i = 0; i < 12; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double dist = 40.0 + random.m_188500_() * 16.0;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * dist);
            BlockPos column = new BlockPos(x, (int) player.m_20186_(), z);
            if (!level.m_46749_(column)) {
                continue;
            }
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockState state = level.m_8055_(new BlockPos(x, top - 1, z));
            // The top block of the column counts as a tree if it has either tag.
            if (state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13106_)) {
                // Height is two below the top, capped at 12 above the player's feet. With top 90
                // and feet at 64 this gives min(88, 76) = 76.
                trees.add(new Vec3(x + 0.5, Math.min(top - 2, player.m_20186_() + 12.0), z + 0.5));
            }
        }
        if (!trees.isEmpty()) {
            return trees.get(random.m_188503_(trees.size()));
        }
        // The fallback reads no blocks, so it works even with every sampled column unloaded.
        double angle = random.m_188500_() * Math.PI * 2.0;
        return new Vec3(player.m_20185_() + Math.cos(angle) * 48.0,
                player.m_20188_() + 2.0,
                player.m_20189_() + Math.sin(angle) * 48.0);
    }
}
