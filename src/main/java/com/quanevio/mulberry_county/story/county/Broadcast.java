/*
 * Runs the emergency broadcast, or the tape replay, for one player as an object that counts ticks.
 * start or startTape may first set the story flags and flush them. Either one then switches the
 * farm TV block on, puts the client in BROADCAST mode for DURATION_TICKS, and plays the alarm plus
 * a looping static. tick returns true until the count reaches DURATION_TICKS. It then calls
 * finish, which stops both sounds, turns the TV off and clears the client state, and shows the
 * curfew line where it applies. due gates when the live broadcast starts, and dispose only turns
 * the TV off.
 */
package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.block.TvBlock;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The emergency broadcast as a timed event: the TV goes on, alarm and static play for
 * 23 seconds, then the curfew line. Also used for the tape replay.
 */
public final class Broadcast {

    /**
     * 460 ticks, or 23 seconds at 20 ticks per second. It is sent to the client as the mode length
     * and compared against ticks.
     */
    public static final int DURATION_TICKS = 23 * 20;

    /** Time of day the broadcast starts, and the curfew. */
    public static final int START = 12000;
    /**
     * 2000 ticks after START, which is two in-game hours at 1000 ticks per hour.
     */
    public static final int CURFEW = 14000;

    private final ServerLevel level;
    /**
     * Null when no farm was found, or when the tape caller passes none. setTv then does nothing.
     */
    private final @Nullable BlockPos tv;
    /** Whether this is the tape replay, and whether that replay counts as the broadcast. */
    private boolean tape;
    /**
     * Only read when tape is true.
     */
    private boolean counts;

    /**
     * Counts tick calls since construction.
     */
    private int ticks;

    /**
     * Built only through start and startTape, which each switch the TV on right after.
     */
    private Broadcast(ServerLevel level, @Nullable BlockPos tv) {
        this.level = level;
        this.tv = tv;
    }

    /** Plays the tape; if it counts, the broadcast is marked as done. */
    public static Broadcast startTape(ServerPlayer player, PlayerStory story,
                                      StorySession session, @Nullable BlockPos tv, boolean counts) {
        // The flags are set and flushed before playback starts, so the story already records the
        // broadcast even if tick never reaches the end.
        if (counts) {
            story.broadcastDone = true;
            story.tapeWatched = true;
            StorySession.flush(player);
        }
        // Uses the level from player.f_8924_.m_129783_(), not necessarily the level the player
        // stands in.
        Broadcast broadcast = new Broadcast(player.f_8924_.m_129783_(), tv);
        broadcast.tape = true;
        broadcast.counts = counts;
        broadcast.setTv(true);

        // Carries the same state packet and sounds as start, so both paths look the same on the
        // client.
        session.sendState(
                player,
                new S2CClientStatePacket(
                        ClientMode.BROADCAST,
                        DURATION_TICKS,
                        Apparition.NONE,
                        false,
                        true));
        StoryAudio.direct(player, StorySound.EMERGENCY_ALARM, 0.85F);
        StoryAudio.loop(player, StorySound.TV_STATIC, 0.35F);
        return broadcast;
    }

    /** Whether the broadcast should start: in the evening or night, player idle, no maze pending. */
    public static boolean due(ServerPlayer player, PlayerStory story, StorySession session) {
        // Any of these blocks the start, including a non-idle session or a maze still pending.
        if (story.broadcastDone
                || story.phase == StoryPhase.AFTERMATH
                || !WorldUtil.inOverworld(player)
                || player.m_5803_()
                || !session.isIdle()
                || session.isMazePending()) {
            return false;
        }
        // The time comes from the same level the factories use. For example, dayTime 36500 gives
        // tod 12500, which is inside the window, while 46000 gives 22000, which is outside.
        int tod = StoryTime.timeOfDay(player.f_8924_.m_129783_().m_46468_());
        return tod >= START && tod < 22000;
    }

    public static Broadcast start(ServerPlayer player, PlayerStory story, StorySession session) {
        return start(player, story, session, false);
    }

    public static Broadcast start(ServerPlayer player, PlayerStory story, StorySession session,
                                  boolean test) {
        // A test run leaves broadcastDone and the flush alone, so due still reports the real
        // broadcast as not done.
        if (!test) {
            story.broadcastDone = true;
            StorySession.flush(player);
        }

        Farm farm = CountyWorld.farm(player.f_8924_);
        BlockPos tv = farm != null ? farm.at(Farm.TV) : null;
        Broadcast broadcast = new Broadcast(player.f_8924_.m_129783_(), tv);
        broadcast.setTv(true);

        session.sendState(
                player,
                new S2CClientStatePacket(
                        ClientMode.BROADCAST,
                        DURATION_TICKS,
                        Apparition.NONE,
                        false,
                        true));
        StoryAudio.direct(player, StorySound.EMERGENCY_ALARM, 0.85F);
        StoryAudio.loop(player, StorySound.TV_STATIC, 0.35F);
        return broadcast;
    }

    /** @return still running after this tick */
    public boolean tick(ServerPlayer player, PlayerStory story, StorySession session) {
        // The count increments before the check. Calls 1 to 459 return true, and call 460
        // finishes.
        ticks++;
        if (ticks < DURATION_TICKS) {
            return true;
        }
        // The client state is cleared and the sounds stopped before any voice line or objective is
        // sent.
        finish(player, session);
        // A replay that does not count ends silently. One that counts shows the curfew line and
        // hands off to DayOne.afterTape.
        if (tape) {
            if (counts) {
                StoryText.you(player, StoryText.CURFEW_AFTER_BROADCAST);
                DayOne.afterTape(player, story);
            }
            return false;
        }
        StoryText.you(player, StoryText.CURFEW_AFTER_BROADCAST);
        // The live broadcast always shows the curfew line, but sets the get-inside objective only
        // while the county reports someone still outside.
        if (!session.county.everyoneInside(player)) {
            Objectives.set(player, story, "objective.mulberry_county.get_inside");
        }
        return false;
    }

    private void finish(ServerPlayer player, StorySession session) {
        StoryAudio.stop(player, StorySound.TV_STATIC);
        StoryAudio.stop(player, StorySound.EMERGENCY_ALARM);
        setTv(false);
        session.sendState(player, S2CClientStatePacket.NONE);
    }

    /**
     * Only resets the block. The sounds and the client state are left as they are.
     */
    public void dispose() {
        setTv(false);
    }

    private void setTv(boolean on) {
        if (tv == null) {
            return;
        }
        // Skips the position when level.m_46749_(tv) is false, so the TV block is not read there.
        if (!level.m_46749_(tv)) {
            return;
        }
        BlockState state = level.m_8055_(tv);
        // Writes only when the block is a TvBlock and ON differs, so an already matching state
        // causes no update.
        if (state.m_60734_() instanceof TvBlock && state.m_61143_(TvBlock.ON) != on) {
            level.m_7731_(tv, state.m_61124_(TvBlock.ON, on), 3);
        }
    }
}
