package com.quanevio.mulberry_county.client.sound;

import com.quanevio.mulberry_county.client.ClientSubtitles;
import com.quanevio.mulberry_county.network.C2SSoundFinishedPacket;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CStorySoundPacket;
import com.quanevio.mulberry_county.registry.StorySound;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Holds the client's story sounds. ACTIVE keeps the instances started by play. Each named field
 * holds at most one ambient sound, because its start method returns early while the field is set.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientSounds {

    /** Volume of the looped maze music. */
    public static final float MAZE_MUSIC_VOLUME = 0.4f;

    /**
     * Sounds whose end is reported back to the server, see {@link #tick}.
     */
    private static final List<Tracked> TRACKED = new ArrayList<>();
    /**
     * Entries are removed by stop, stopAll, or tick once they have stopped. While it is non-empty,
     * isAnyStorySoundPlaying reports true.
     */
    private static final List<StorySoundInstance> ACTIVE = new ArrayList<>();

    @Nullable
    private static StorySoundInstance music;
    @Nullable
    private static RampingSoundInstance ending;
    @Nullable
    private static StorySoundInstance flatBiomeMusic;
    @Nullable
    private static StorySoundInstance flatBiomeBook;
    @Nullable
    private static StorySoundInstance mazeMusic;

    private ClientSounds() {
    }

    /**
     * The age is a one-element array so that tick can count it up in place, since record
     * components are final.
     */
    private record Tracked(StorySoundInstance instance, StorySound sound, int[] age) {}

    private static SoundManager manager() {
        return Minecraft.m_91087_().m_91106_();
    }

    /**
     * Starts the story sound that one {@link S2CStorySoundPacket} describes.
     */
    public static void play(final S2CStorySoundPacket msg) {
        // A looping sound replaces any copy of it that is still playing.
        if (msg.loop()) {
            // This runs before the new instance is added to ACTIVE, so it never removes the copy
            // about to start. The subtitle it stops is started again below.
            stop(msg.sound());
        }

        final StorySoundInstance instance = new StorySoundInstance(
                msg.sound().event(), msg.sound().source(), msg.volume(), msg.pitch(), msg.x(), msg.y(), msg.z(), msg.positional(), msg.loop());
        // stop and isPlaying match on this field by reference, so instances without it are never
        // matched.
        instance.sound = msg.sound();

        manager().m_120367_(instance);
        ACTIVE.add(instance);
        ClientSubtitles.start(msg.sound());

        // Tracked sounds report their end to the server.
        if (msg.tracked()) {
            // The counter starts at 0. tick raises it before the first check, so the first check
            // sees 1.
            TRACKED.add(new Tracked(instance, msg.sound(), new int[]{0}));
        }
    }

    /**
     * Stops every active instance of the given sound.
     */
    public static void stop(final StorySound sound) {
        ClientSubtitles.stop(sound);
        final SoundManager manager = manager();
        final Iterator<StorySoundInstance> it = ACTIVE.iterator();
        while (it.hasNext()) {
            final StorySoundInstance instance = it.next();
            // Matches by reference, not equals.
            if (instance.sound == sound) {
                manager.m_120399_(instance);
                it.remove();
            }
        }
    }

    /**
     * Whether any instance of this sound is still playing.
     */
    public static boolean isPlaying(final StorySound sound) {
        final SoundManager manager = manager();
        for (final StorySoundInstance instance : ACTIVE) {
            // An entry still in ACTIVE only counts if the manager also reports it. Stopped entries
            // that tick has not yet dropped do not count.
            if (instance.sound == sound && manager.m_120403_(instance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call ages every tracked sound by one tick and sends one finished packet per entry,
     * exactly once. ACTIVE entries are dropped here too, which is what lets isAnyStorySoundPlaying
     * turn false again.
     */
    public static void tick() {
        final SoundManager manager = manager();

        final Iterator<Tracked> it = TRACKED.iterator();
        while (it.hasNext()) {
            final Tracked t = it.next();
            final int age = ++t.age()[0];

            // Finished once it is no longer playing after a short grace period, or at the
            // latest ten seconds past its expected duration.
            final boolean finished = age > 5 && !manager.m_120403_(t.instance());
            // For example, with durationTicks 100 the packet is sent at age 301 at the latest,
            // even if the manager still reports the sound.
            if (!finished && age <= t.sound().durationTicks() + 200) {
                continue;
            }

            ModNetwork.sendToServer(new C2SSoundFinishedPacket(t.sound()));
            it.remove();
        }

        // Drop instances that have stopped, or that have not been playing for a few ticks.
        ACTIVE.removeIf(i -> i.m_7801_()
                || (!i.m_7775_() && !manager.m_120403_(i) && i.age++ > 5));
    }

    // ------------------------------------------------------------------
    // Ambient.
    // ------------------------------------------------------------------

    public static void startMusic() {
        // Calling this a second time does nothing until stopMusic clears the field.
        if (music != null) {
            return;
        }
        final StorySound s = StorySound.FLAT_MUSIC;
        music = new StorySoundInstance(s.event(), s.source(), 0.9f, 1.0f, 0, 0, 0, false, true);
        manager().m_120367_(music);
    }

    public static void stopMusic() {
        if (music != null) {
            manager().m_120399_(music);
            music = null;
        }
    }

    // ------------------------------------------------------------------
    // Ending.
    // ------------------------------------------------------------------

    /** Stops the music and starts the ending sound with a rising volume. */
    public static void startEnding() {
        // The music is stopped first so it never overlaps the ending. The ending is created only
        // once until stopEnding clears it.
        stopMusic();
        if (ending == null) {
            ending = new RampingSoundInstance(StorySound.FLAT_BOOK_CLOSED);
            manager().m_120367_(ending);
        }
    }

    public static void stopEnding() {
        if (ending != null) {
            manager().m_120399_(ending);
            ending = null;
        }
    }

    // ------------------------------------------------------------------
    // End of the biome.
    // ------------------------------------------------------------------

    public static void startFlatBiomeMusic() {
        if (flatBiomeMusic == null) {
            final StorySound s = StorySound.FLAT_MUSIC;
            // This is kept apart from music even though it uses the same sound. stopMusic and
            // startEnding leave it alone.
            flatBiomeMusic = new StorySoundInstance(s.event(), s.source(), 0.9f, 1.0f, 0, 0, 0, false, true);
            manager().m_120367_(flatBiomeMusic);
        }
    }

    /**
     * Stops the biome music and plays the book sound once.
     */
    public static void flatBiomeBookOpened() {
        if (flatBiomeMusic != null) {
            manager().m_120399_(flatBiomeMusic);
            flatBiomeMusic = null;
        }
        // The book plays only once. The field stays set after the sound ends, until stopFlatBiome,
        // so isStoryAudioPlaying stays true until then.
        if (flatBiomeBook == null) {
            final StorySound s = StorySound.FLAT_BOOK_CLOSED;
            flatBiomeBook = new StorySoundInstance(s.event(), s.source(), 1.0f, 1.0f, 0, 0, 0, false, false);
            manager().m_120367_(flatBiomeBook);
        }
    }

    public static void stopFlatBiome() {
        if (flatBiomeMusic != null) {
            manager().m_120399_(flatBiomeMusic);
            flatBiomeMusic = null;
        }
        if (flatBiomeBook != null) {
            manager().m_120399_(flatBiomeBook);
            flatBiomeBook = null;
        }
    }

    /**
     * Whether the biome's music is still playing.
     */
    public static boolean isFlatBiomeMusicPlaying() {
        return flatBiomeMusic != null && manager().m_120403_(flatBiomeMusic);
    }

    /** As {@link #isFlatBiomeMusicPlaying()}, but for the book sound. */
    public static boolean isFlatBiomeBookSoundPlaying() {
        return flatBiomeBook != null && manager().m_120403_(flatBiomeBook);
    }

    // ------------------------------------------------------------------
    // The maze.
    // ------------------------------------------------------------------

    /**
     * Starts the looped maze music at {@link #MAZE_MUSIC_VOLUME}.
     */
    public static void startMazeMusic() {
        if (mazeMusic == null) {
            final StorySound s = StorySound.MAZE_MUSIC;
            mazeMusic = new StorySoundInstance(s.event(), s.source(), MAZE_MUSIC_VOLUME, 1.0f, 0, 0, 0, false, true);
            manager().m_120367_(mazeMusic);
        }
    }

    public static void stopMazeMusic() {
        if (mazeMusic != null) {
            manager().m_120399_(mazeMusic);
            mazeMusic = null;
        }
    }

    public static boolean isMazeMusicPlaying() {
        return mazeMusic != null && manager().m_120403_(mazeMusic);
    }

    /**
     * True while any of the music, ending, biome or maze sounds has been started and not stopped.
     */
    public static boolean isStoryAudioPlaying() {
        // This checks which fields are set, not whether anything is audible. A finished ending or
        // book sound still counts until it is stopped.
        return music != null || ending != null
                || flatBiomeMusic != null || flatBiomeBook != null || mazeMusic != null;
    }

    public static boolean isAnyStorySoundPlaying() {
        return !ACTIVE.isEmpty() || isStoryAudioPlaying();
    }

    /** Cuts every sound we started. */
    public static void stopAll() {
        // Tracked sounds are dropped without sending a finished packet.
        stopMusic();
        stopEnding();
        stopFlatBiome();
        stopMazeMusic();
        final SoundManager manager = manager();
        for (final StorySoundInstance instance : ACTIVE) {
            manager.m_120399_(instance);
        }
        ACTIVE.clear();
        TRACKED.clear();
        ClientSubtitles.clear();
    }
}
