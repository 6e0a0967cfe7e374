package com.quanevio.mulberry_county.story.phase;

import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.world.WorldUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

/**
 * Phase 3: during the event night the player cannot sleep until a whisper
 * has played behind them, late in the night, and finished.
 */
public final class Phase3Sleepless {

    /** Extra ticks after the whisper's duration before sleep is allowed. */
    private static final int AFTER_WHISPER_TICKS = 40;

    private Phase3Sleepless() {
    }

    /** Enters Phase 3 and schedules the event night. */
    public static void begin(ServerPlayer player, PlayerStory story) {
        long dayTime = player.f_8924_.m_129783_().m_46468_();
        story.setPhase(StoryPhase.PHASE_3, 0);
        story.eventNight = StoryTime.upcomingNight(dayTime);
        story.whisperPlayed = false;
        story.whisperDoneAt = 0L;
        StorySession.flush(player);
    }

    /** True once the whisper has played and finished, so sleep is allowed again. */
    public static boolean eventComplete(PlayerStory story, long gameTime) {
        // whisperDoneAt only means something once whisperPlayed is set.
        return story.whisperPlayed && gameTime >= story.whisperDoneAt;
    }

    /** Per-tick scheduler for the whisper and the night rollover. */
    public static void tick(ServerPlayer player, PlayerStory story, StorySession session) {
        ServerLevel overworld = player.f_8924_.m_129783_();
        long dayTime = overworld.m_46468_();
        // If the night passes without the whisper, for instance with the player out of the
        // overworld, the phase waits for the next night.
        if (StoryTime.isNightOver(dayTime, story.eventNight)) {
            if (story.whisperPlayed) {
                Phase4Signs.begin(player, story);
            } else {
                story.eventNight = StoryTime.upcomingNight(dayTime);
                story.markDirty();
            }
            return;
        }
        if (StoryTime.day(dayTime) < story.eventNight - 1) {
            story.eventNight = StoryTime.upcomingNight(dayTime);
            story.markDirty();
            return;
        }
        // The whisper only plays in the event night, from time of day 18000 on.
        if (story.whisperPlayed || !StoryTime.isDuringNight(dayTime, story.eventNight)
                || StoryTime.timeOfDay(dayTime) < StoryTime.MIDNIGHT
                || !WorldUtil.inOverworld(player)) {
            return;
        }
        long now = overworld.m_46467_();
        // whisperAt lives on the session, so a relog rolls a new delay. A delay left over from an
        // earlier night has already passed, so the whisper then plays at once.
        if (session.whisperAt == 0L) {
            // Short random delay before the whisper.
            session.whisperAt = now + player.m_217043_().m_188503_(160);
            return;
        }
        if (now < session.whisperAt) {
            return;
        }
        // The whisper plays just behind the player's head.
        Vec3 behind = player.m_146892_().m_82546_(Motion.flatLook(player).m_82490_(2.5)).m_82520_(0.0, 0.1, 0.0);
        StoryAudio.at(player, StorySound.WHISPER, behind, 1.0F, 1.0F);
        story.whisperPlayed = true;
        // Sleep stays blocked for the whole sound plus 40 ticks.
        story.whisperDoneAt = now + StorySound.WHISPER.durationTicks() + AFTER_WHISPER_TICKS;
        StorySession.flush(player);
    }

    /**
     * Blocks sleep during the event night until the whisper has played and
     * finished.
     */
    public static void onSleepAttempt(ServerPlayer player, PlayerStory story, StorySession session, PlayerSleepInBedEvent event, BlockPos bed) {
        ServerLevel overworld = player.f_8924_.m_129783_();
        // Outside the event night, or once the whisper is done, the sleep attempt is left alone.
        if (!StoryTime.isDuringNight(overworld.m_46468_(), story.eventNight)
                || eventComplete(story, overworld.m_46467_())) {
            return;
        }
        StorySession.blockSleep(player, event, bed, "story.mulberry_county.cannot_sleep");
    }
}
