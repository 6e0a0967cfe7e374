package com.quanevio.mulberry_county.client.sound;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.registry.StorySound;
import com.mojang.blaze3d.audio.Channel;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Plays the background tracks one after another while nothing holds the music (see {@link
 * #holdReason()}).
 *
 * <p>While held, the playing track is paused through its channel when possible; otherwise it is
 * stopped and later restarted from the remembered position through {@link PlaylistSoundInstance}.
 */
@OnlyIn(Dist.CLIENT)
public final class MusicPlaylist {

    public static final float VOLUME = 1.0f;

    private static final StorySound[] TRACKS = {
            StorySound.BACKGROUND_MUSIC1,
            StorySound.BACKGROUND_MUSIC2,
            StorySound.BACKGROUND_MUSIC3,
            StorySound.BACKGROUND_MUSIC4
    };

    /**
     * How close to its end a track may stop and still count as finished, so that the playlist
     * moves on to the next track.
     */
    private static final long END_SLACK_MILLIS = 2_500;

    /**
     * Index into TRACKS, always kept in range by the modulo in tick.
     */
    private static int track;

    @Nullable
    private static PlaylistSoundInstance current;

    /** Position within the current track, counted in wall clock time while it plays. See {@link #tick}. */
    private static long positionMillis;
    private static long lastTickMillis;
    /** Paused by this class because the music is held, rather than ended. */
    private static boolean pausedByUs;
    /** Set by the server to hold the music. */
    private static boolean serverHold;
    /**
     * Counts calls to tick. Together with retryAt it delays the next start attempt.
     */
    private static int clientTicks;
    private static int retryAt;

    @Nullable
    private static Field soundEngineField;
    @Nullable
    private static Field channelsField;
    /**
     * Once set, it is never cleared, so pausing always falls back to stopping.
     */
    private static boolean reflectionFailed;

    private MusicPlaylist() {
    }

    public static void onJoin() {
        reset();
    }

    /**
     * lastTickMillis and clientTicks are kept, so the wall clock step and any retry delay carry
     * over.
     */
    public static void reset() {
        stopCurrent();
        track = 0;
        positionMillis = 0L;
        serverHold = false;
        retryAt = 0;
    }

    public static void setServerHold(boolean hold) {
        serverHold = hold;
    }

    /**
     * Stops the current track as soon as the music option is turned off.
     */
    public static void onSettingChanged() {
        if (!ModConfigs.CLIENT.modMusic.get()) {
            stopCurrent();
        }
    }

    public static boolean isPlaying() {
        return current != null && !pausedByUs && manager().m_120403_(current);
    }

    public static boolean isPaused() {
        return current != null && pausedByUs;
    }

    /** 1 based. */
    public static int trackNumber() {
        return track + 1;
    }

    /** Position within the current track. */
    public static long positionMillis() {
        return positionMillis;
    }

    /**
     * Why the music is held, or {@code null} when it may play.
     */
    @Nullable
    public static String holdReason() {
        // The first matching reason wins, so this order also decides which reason is shown.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return "no world";
        if (!ModConfigs.CLIENT.modMusic.get()) return "turned off in the settings";
        if (!mc.f_91073_.m_46472_().m_135782_().m_135827_().equals("minecraft")) return "custom dimension";
        if (ClientStory.mode != ClientMode.NONE) return "event " + ClientStory.mode;
        if (ClientStory.line != null) return "message";
        if (ClientSounds.isAnyStorySoundPlaying()) return "story sound";
        if (serverHold) return "server event";
        return null;
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        clientTicks++;

        // The position follows the wall clock, capped so that one long stall cannot skip far ahead.
        long now = Util.m_137550_();
        // The first call steps 0 ms. Later steps are clamped to between 0 and 30000 ms, so a clock
        // going backwards cannot rewind the position.
        long frameMillis = lastTickMillis == 0L ? 0L : Math.max(0L, Math.min(30_000L, now - lastTickMillis));
        lastTickMillis = now;

        // lastTickMillis was already updated, so time spent without a world or player is not added
        // on return.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        boolean hold = holdReason() != null;
        SoundManager manager = manager();

        if (current != null) {
            if (manager.m_120403_(current)) {
                if (hold) {
                    pause();
                } else if (pausedByUs && !mc.m_91104_()) {
                    resume();
                }
                // current is checked again because pause may have stopped the track and cleared
                // it. The position only grows once the stream has started, so load time is not
                // counted.
                if (current != null && !pausedByUs && !mc.m_91104_() && current.hasStarted()) {
                    positionMillis += frameMillis;
                }
                return;
            }

            // The track is no longer playing: move on if it got close to its end, otherwise keep the
            // position so it is restarted from there.
            long length = TRACKS[track].durationTicks() * 50L;
            // For example, a 3600-tick track is 180000 ms long. It counts as finished once the
            // position reaches 177500 ms. Stopping earlier keeps the track and position for a
            // restart.
            if (current.hasStarted() && positionMillis >= length - END_SLACK_MILLIS) {
                track = (track + 1) % TRACKS.length;
                positionMillis = 0L;
            } else if (!current.hasStarted()) {
                // It never started; wait five seconds before trying again.
                retryAt = clientTicks + 100;
            }
            // pausedByUs is cleared as well, so a new instance never starts out marked paused.
            current = null;
            pausedByUs = false;
        }

        if (hold) return;
        if (clientTicks < retryAt) return;
        // While either volume is zero no instance is created, so the position stays put.
        if (mc.f_91066_.m_92147_(SoundSource.MASTER) <= 0.0f
                || mc.f_91066_.m_92147_(SoundSource.MUSIC) <= 0.0f) {
            return;
        }

        current = new PlaylistSoundInstance(TRACKS[track], VOLUME, positionMillis);
        pausedByUs = false;
        manager.m_120367_(current);
    }

    /** Marks the current track as started once its stream has started. */
    public static void onStreamStarted(Object instance) {
        // Streams of any other instance, including an older track, are ignored.
        PlaylistSoundInstance playing = current;
        if (playing != null && playing == instance) {
            playing.markStarted();
        }
    }

    private static void pause() {
        if (!withChannel(Channel::m_83677_)) {
            // The channel cannot be paused: stop the track, it restarts from the kept position.
            stopCurrent();
            return;
        }
        // Only set after the channel was actually reached, so resume is tried only for a real
        // pause.
        pausedByUs = true;
    }

    private static void resume() {
        withChannel(Channel::m_83678_);
        // Cleared even when the channel is gone. The next tick then treats the track like any
        // other.
        pausedByUs = false;
    }

    private static void stopCurrent() {
        if (current != null) {
            manager().m_120399_(current);
            current = null;
        }
        pausedByUs = false;
    }

    private static SoundManager manager() {
        return Minecraft.m_91087_().m_91106_();
    }

    /**
     * Runs the action on the current track's channel, reached through the sound engine's channel map
     * by reflection. Returns {@code false} if there is no channel; after a reflection failure it
     * stops trying.
     */
    private static boolean withChannel(Consumer<Channel> action) {
        if (current == null || reflectionFailed) {
            return false;
        }
        try {
            // Both fields are looked up once and reused.
            if (soundEngineField == null) {
                soundEngineField = ObfuscationReflectionHelper.findField(SoundManager.class, "f_120349_");
                channelsField = ObfuscationReflectionHelper.findField(SoundEngine.class, "f_120226_");
            }
            SoundEngine engine = (SoundEngine) soundEngineField.get(manager());
            @SuppressWarnings("unchecked")
            Map<Object, ChannelAccess.ChannelHandle> channels = (Map<Object, ChannelAccess.ChannelHandle>) channelsField.get(engine);
            ChannelAccess.ChannelHandle handle = channels.get(current);
            // No channel yet, for example before the stream opened. This is not treated as a
            // failure.
            if (handle == null) return false;

            handle.m_120154_(action);
            return true;
        } catch (RuntimeException | IllegalAccessException e) {
            // Any failure disables the channel path for good.
            reflectionFailed = true;
            MulberryCounty.LOGGER.warn(
                    "Cannot pause the music channel; it will restart from the same point instead", e);
            return false;
        }
    }
}
