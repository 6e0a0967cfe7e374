/*
 * Runs a timed TV scare in the lead player's home as a small state machine. start turns the
 * house's CRT TV on, loops static and sets a turn-off objective. Each later tick call then moves
 * through stage 0 (wait for someone to stare at the screen), stage 1 (the live apparition shown to
 * nearby players for LIVE_TICKS) and the door-knock ending, returning false once finished. Every
 * ending path calls dispose, which stops the static and resets client state for recorded watchers,
 * then restore, which puts back the objective saved at start.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.block.TvBlock;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.county.Objectives;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.unknown.Gaze;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * House TV scare: TV left on, a glimpse of the tall thing on the channel if someone watches
 * it, TV turns off on its own, then the thing knocks at the door.
 */
public final class TvScare implements LiveEvent {
    /**
     * Length in ticks of the live broadcast: it is sent to clients with the TV_LIVE state and is
     * also how long stage 1 lasts before the server sends NONE to the watchers.
     */
    public static final int LIVE_TICKS = 220;

    private final BlockPos tv;

    private final House home;
    /**
     * Players who were sent the TV_LIVE state, kept so that the end of stage 1 or dispose can send
     * each of them NONE; emptied after either.
     */
    private final List<ServerPlayer> watching = new ArrayList<>();
    /**
     * Objective the lead had before start, with null stored as an empty string so restore can
     * compare it without a null check.
     */
    private final String objectiveBefore;
    private int ticks;
    /**
     * 0 waits for a look, 1 is the live broadcast, any other value is the door-knock ending;
     * stageTicks restarts at 0 on each change.
     */
    private int stage;
    private int stageTicks;
    /**
     * Consecutive ticks with at least one player looking at the screen; a tick without a look
     * resets it to 0.
     */
    private int lookTicks;
    /**
     * Ticks spent switched off during stage 0; it is never reset, so after the one automatic
     * switch-back at 30, any later off tick sends the scare to the knock stage.
     */
    private int offTicks;

    private TvScare(BlockPos tv, House home, String objectiveBefore) {
        this.tv = tv;
        this.home = home;
        this.objectiveBefore = objectiveBefore;
    }

    /**
     * Returns null, having changed nothing, when the lead has no home or no CRT TV is found among
     * the home's markers; otherwise the returned scare already has the TV on and static looping.
     */
    @Nullable
    public static TvScare start(ServerPlayer lead, PlayerStory story, StorySession session) {
        House home = session.county.home(lead);
        if (home == null) {
            return null;
        }
        BlockPos tv = Markers.find(lead.f_8924_.m_129783_(), home, ModBlocks.CRT_TV.get());
        if (tv == null) {
            return null;
        }
        // Captured here because the Objectives.set call below replaces the current objective.
        TvScare scare = new TvScare(tv, home, story.objective == null ? "" : story.objective);
        scare.setOn(lead.f_8924_.m_129783_(), true);
        StoryAudio.loopAt(lead, StorySound.TV_STATIC, Vec3.m_82512_(tv), 0.7f);
        StoryText.you(lead, "you.mulberry_county.tv_on");
        Objectives.set(lead, story, "objective.mulberry_county.turn_off_tv", tv);
        return scare;
    }

    /**
     * True only when the block at tv is a TvBlock with ON set; any other block counts as off.
     */
    private boolean isOn(ServerLevel level) {
        BlockState state = level.m_8055_(tv);
        return state.m_60734_() instanceof TvBlock && state.m_61143_(TvBlock.ON);
    }

    /**
     * Writes the block only when it is a TvBlock whose ON value differs, so repeating a call with
     * the same value does nothing.
     */
    private void setOn(ServerLevel level, boolean on) {
        BlockState state = level.m_8055_(tv);
        if (state.m_60734_() instanceof TvBlock && state.m_61143_(TvBlock.ON) != on) {
            level.m_7731_(tv, state.m_61124_(TvBlock.ON, on), 3);
        }
    }

    /**
     * Called once per tick; true keeps the scare running, false means it has ended and already
     * cleaned up. If the TV block is gone, it ends at once in any stage.
     */
    @Override
    public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        ticks++;
        stageTicks++;
        ServerLevel level = lead.f_8924_.m_129783_();
        if (!level.m_8055_(tv).m_60713_(ModBlocks.CRT_TV.get())) {
            dispose(lead);
            restore(lead, story);
            return false;
        }
        Vec3 c = Vec3.m_82512_(tv);
        switch (stage) {
            case 0 -> {
                // While off, this branch returns before the look and timeout checks. Example:
                // switched off, the TV comes back on at the 30th off tick; if switched off again
                // later, the next off tick makes offTicks 31 and skips straight to the knocks.
                if (!isOn(level)) {
                    // somebody clicked it off; come back on for the scare
                    if (++offTicks == 30) {
                        setOn(level, true);
                        StoryText.you(lead, "you.mulberry_county.tv_back_on");
                    } else if (offTicks > 30) {
                        stage = 2; // try the door instead
                        stageTicks = 0;
                    }
                    return true;
                }
                // someone close by looking at the screen
                boolean looked = false;
                // A player counts when their eye is under 5 blocks from the screen's center and
                // the Gaze check passes; one such player is enough.
                for (ServerPlayer m : Scenes.here(lead)) {
                    if (m.m_146892_().m_82554_(c) < 5.0 && Gaze.isLookingAt(m, c, 0.6)) {
                        looked = true;
                    }
                }
                lookTicks = looked ? lookTicks + 1 : 0;
                // Twelve looking ticks in a row trigger the broadcast, which goes to everyone
                // within 8 blocks, a wider ring than the 5 needed to trigger it; the static then
                // plays quieter and direct.
                if (lookTicks >= 12) {
                    stage = 1;
                    stageTicks = 0;
                    StoryAudio.stop(lead, StorySound.TV_STATIC);
                    for (ServerPlayer m : Scenes.here(lead)) {
                        if (m.m_146892_().m_82554_(c) < 8.0) {
                            watching.add(m);
                            session.sendStateTo(m, new S2CClientStatePacket(ClientMode.TV_LIVE, LIVE_TICKS,
                                    Apparition.TALL_UNKNOWN, false, false));
                        }
                    }
                    StoryAudio.direct(lead, StorySound.TV_STATIC, 0.35f);
                }
                // This limit is only checked on ticks when the TV is on, since the off branch
                // returns first, though stageTicks counts off ticks too. It cannot fire on the
                // tick that entered stage 1, because stageTicks was just reset.
                if (stageTicks > 1400) {
                    // nobody watched it in time; switch off and end
                    setOn(level, false);
                    dispose(lead);
                    restore(lead, story);
                    return false;
                }
            }
            case 1 -> {
                // Watchers are reset and cleared here, 220 ticks after the broadcast began, so a
                // later dispose has nobody left to reset.
                if (stageTicks >= LIVE_TICKS) {
                    for (ServerPlayer m : watching) {
                        session.sendStateTo(m, S2CClientStatePacket.NONE);
                    }
                    watching.clear();
                    setOn(level, false);
                    StoryAudio.stop(lead, StorySound.TV_STATIC);
                    stage = 2;
                    stageTicks = 0;
                }
            }
            default -> {
                House.DoorInfo door = Scenes.frontDoor(home, tv);
                // Without a front door, the knocks come from 4 blocks along +z from the TV's
                // center.
                Vec3 knock = door != null ? door.knockPos() : c.m_82520_(0, 0, 4);
                // Three knocks 14 ticks apart, then at tick 90 the ending message and advancement.
                if (stageTicks == 20 || stageTicks == 34 || stageTicks == 48) {
                    StoryAudio.at(lead, StorySound.KNOCK, knock, 1.0f, 0.9f);
                }
                if (stageTicks == 90) {
                    StoryText.you(lead, "you.mulberry_county.tv_porch");
                    Advancements.award(lead, "live");
                    dispose(lead);
                    restore(lead, story);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only changes the objective if it is still the TV one, so an objective set meanwhile
     * elsewhere is kept; if the saved one was also the TV objective, it is cleared to an empty
     * string instead of reinstated.
     */
    private void restore(ServerPlayer lead, PlayerStory story) {
        if (Objectives.is(story, "objective.mulberry_county.turn_off_tv")) {
            Objectives.set(lead, story, objectiveBefore.equals("objective.mulberry_county.turn_off_tv")
                    ? "" : objectiveBefore);
        }
    }

    /**
     * Looks up each watcher's own session and skips players whose existingSession is null.
     */
    @Override
    public void dispose(ServerPlayer lead) {
        StoryAudio.stop(lead, StorySound.TV_STATIC);
        for (ServerPlayer m : watching) {
            StorySession s = StoryManager.existingSession(m);
            if (s != null) {
                s.sendStateTo(m, S2CClientStatePacket.NONE);
            }
        }
        watching.clear();
    }
}
