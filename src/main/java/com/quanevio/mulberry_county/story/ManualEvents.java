/*
 * Tracks the manually started story events for one session: an old man encounter, a window event
 * that hands off to a run sequence, a flat biome test, a two-part warning message, an adopted
 * guest, a scream timer and apparitions that are fading out. The start methods only store state.
 * tick advances each piece in a fixed order and drops any piece that reports it has finished. The
 * sound, decision and book callbacks go only to the matching active encounter, and dispose
 * releases entities and resets every timer.
 */
package com.quanevio.mulberry_county.story;

import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionEntity;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.OldManEntity;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.encounter.FlatBiomeTest;
import com.quanevio.mulberry_county.story.encounter.OldManEncounter;
import com.quanevio.mulberry_county.story.encounter.RunSequence;
import com.quanevio.mulberry_county.story.encounter.WindowEvent;
import com.quanevio.mulberry_county.story.phase.Phase4Signs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * 手动触发的剧情事件（老人、窗户、跑动段、荒原测试、消息），由 {@link StorySession} 每 tick 驱动。
 */
public final class ManualEvents {
    @Nullable
    private OldManEncounter oldMan;
    @Nullable
    private OldManEntity guest;
    /**
     * Compared in tick against the day-time value, not the game time used by the other timers.
     */
    private long guestUntilDayTime;
    @Nullable
    private WindowEvent window;
    @Nullable
    private RunSequence run;
    @Nullable
    private FlatBiomeTest flatBiome;
    /**
     * -1 means no second message is queued; messagesPending and tick both treat any value of 0 or
     * more as pending.
     */
    private long secondMessageAt = -1;

    /**
     * Stays 0 until a scream starts and is reset to 0 by dispose, so isScreamPlaying is false for
     * any non-negative time.
     */
    private long screamPlayingUntil;
    /**
     * 正在淡出的实体及其移除时间（游戏时间）。
     */
    private final Map<ApparitionEntity, Long> fading = new HashMap<>();

    /**
     * A run sequence counts as an active encounter even after its window event has been cleared.
     */
    public boolean isEncounterActive() {
        return oldMan != null || window != null || run != null || flatBiome != null;
    }

    @Nullable
    public FlatBiomeTest flatBiome() {
        return flatBiome;
    }

    public boolean hasGuest() {
        return guest != null;
    }

    @Nullable
    public OldManEncounter oldMan() {
        return oldMan;
    }

    public boolean messagesPending() {
        return secondMessageAt >= 0;
    }

    /**
     * 树林尖叫声仍在播放时为真。
     */
    public boolean isScreamPlaying(long gameTime) {
        return gameTime < screamPlayingUntil;
    }

    public void screamStarted(long gameTime) {
        // If the sound lasted 100 ticks and started at 1000, isScreamPlaying is true through 1099
        // and false from 1100.
        screamPlayingUntil = gameTime + StorySound.WOODS_SCREAM.durationTicks();
    }

    public void startOldMan(OldManEncounter encounter) {
        oldMan = encounter;
    }

    public void startWindow(WindowEvent event) {
        window = event;
    }

    public void startFlatBiome(FlatBiomeTest test) {
        flatBiome = test;
    }

    /**
     * 立即发出第一条消息，60 tick 后再发第二条。
     */
    public void startMessages(ServerPlayer player) {
        StoryText.ominous(player, "story.mulberry_county.delete_this_mod");
        // Read from the same clock as `now` in tick, so the second message fires on the first tick
        // at or after this value.
        secondMessageAt = player.f_8924_.m_129783_().m_46467_() + Phase4Signs.SECOND_MESSAGE_DELAY;
    }

    /**
     * 收留老人直到指定的一天时间，之前的留宿者会被释放。
     */
    public void adoptGuest(OldManEntity entity, long untilDayTime) {
        // The earlier guest is released before the field is overwritten, because this class keeps
        // no other reference to it afterwards.
        StoryEntities.release(guest);
        guest = entity;
        guestUntilDayTime = untilDayTime;
    }

    /**
     * 播放淡出动画，并在动画播放完成时移除实体。
     */
    public void fadeOut(@Nullable ApparitionEntity entity, long gameTime) {
        // Entities for which m_213877_() is true are skipped. Calling this again for the same
        // entity overwrites its removal time. With FADE_OUT_TICKS of 20 at time 1000, the entity
        // is released on the first tick at or after 1021.
        if (entity != null && !entity.m_213877_()) {
            entity.setAnim(ApparitionAnim.FADE_OUT);
            // 多留一个 tick 作为缓冲
            fading.put(entity, gameTime + ApparitionGeometry.FADE_OUT_TICKS + 1);
        }
    }

    public void tick(ServerPlayer player, PlayerStory story, StorySession session) {
        long now = player.f_8924_.m_129783_().m_46467_();

        // 荒原测试进行中则推进它；否则把仍记着返回点的成员送回去
        if (flatBiome != null) {
            // The test is advanced for its owner, not for the ticking player. It is dropped if the
            // owner is no longer found among the group members or if its own tick returns false.
            ServerPlayer taker = StoryGroups.member(player, flatBiome.owner());
            if (taker == null) {
                flatBiome = null;
            } else if (!flatBiome.tick(taker, story, session)) {
                flatBiome = null;
            }
        } else {
            // Runs only while no test is active, so return points are never used while a test is
            // still running.
            for (ServerPlayer m : StoryGroups.members(player)) {
                PlayerRecord record = StoryManager.record(m);
                if (record.flatBiomeReturn == null) {
                    continue;
                }
                // 返回点总会被清除，但只有仍在荒原维度里的人才会被传送回去
                ReturnPoint back = record.flatBiomeReturn;
                record.flatBiomeReturn = null;
                record.markDirty();
                if (m.m_9236_().m_46472_() == ModKeys.THE_FLAT) {
                    // The client state is reset before the teleport so the member does not keep
                    // the test's state after leaving.
                    session.sendStateTo(m, S2CClientStatePacket.NONE);
                    back.teleport(m);
                }
            }
        }

        // Fires once, then goes back to -1 so later ticks do not repeat the message.
        if (secondMessageAt >= 0 && now >= secondMessageAt) {
            StoryText.ominous(player, "story.mulberry_county.not_supposed");
            secondMessageAt = -1;
        }

        if (oldMan != null && !oldMan.tick(player, story, session)) {
            oldMan = null;
        }

        // Within this class, run is set only from a triggered window below. While a run exists the
        // window is not ticked, and any result other than CONTINUE ends the run.
        if (run != null) {
            RunSequence.Result result = run.tick(player, session);
            if (result != RunSequence.Result.CONTINUE) {
                run = null;
                RunSequence.clearEffects(player);
                session.sendState(player, S2CClientStatePacket.NONE);
                // ESCAPED picks the escaped message; every other ending result picks the failed
                // one.
                player.m_213846_(Component.m_237115_(result == RunSequence.Result.ESCAPED ? "commands.mulberry_county.unknown_window.escaped" : "commands.mulberry_county.unknown_window.failed"));
            }
        } else if (window != null) {
            WindowEvent.Result result = window.tick(player, story, session);
            if (result == WindowEvent.Result.TRIGGERED) {
                // The event is kept in a local because the field is cleared first, and the run
                // still needs its house and trigger window.
                WindowEvent event = window;
                window = null;
                run = RunSequence.start(player, session, event.house(), event.triggerWindow());
            } else if (result == WindowEvent.Result.ABORTED) {
                window = null;
            }
        }

        if (guest != null) {
            long dayTime = player.f_8924_.m_129783_().m_46468_();
            // The guest is let go once its time is up, when m_213877_() reports true, or when it
            // is in a different level from the player.
            if (dayTime >= guestUntilDayTime || guest.m_213877_() || guest.m_9236_() != player.m_9236_()) {
                StoryEntities.release(guest);
                guest = null;
            }
        }

        // Entries are removed through the iterator so the map can shrink while it is being walked.
        Iterator<Map.Entry<ApparitionEntity, Long>> it = fading.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ApparitionEntity, Long> e = it.next();
            if (now >= e.getValue()) {
                StoryEntities.release(e.getKey());
                it.remove();
            }
        }
    }

    /**
     * The run has no dispose call here and is simply dropped. Clearing secondMessageAt and
     * screamPlayingUntil stops a queued message and the scream flag from carrying into a later
     * session.
     */
    public void dispose() {
        if (oldMan != null) {
            oldMan.dispose();
            oldMan = null;
        }
        if (window != null) {
            window.dispose();
            window = null;
        }
        if (flatBiome != null) {
            flatBiome.dispose();
            flatBiome = null;
        }
        run = null;
        StoryEntities.release(guest);
        guest = null;

        fading.keySet().forEach(StoryEntities::release);
        fading.clear();
        secondMessageAt = -1;
        screamPlayingUntil = 0;
    }


    /**
     * When no old man encounter is active, sound, decision and book events are ignored rather than
     * queued.
     */
    void onSoundFinished(StorySound sound) {
        if (oldMan != null) {
            oldMan.onSoundFinished(sound);
        }
    }

    void onDecision(ServerPlayer player, boolean letHimIn) {
        if (oldMan != null) {
            oldMan.onDecision(player, letHimIn);
        }
    }

    void onFinalBookOpened(ServerPlayer player, StorySession session) {
        if (flatBiome != null) {
            flatBiome.onBookOpened(player, session);
        }
    }
}
