/*
 * Runs a county world against the client's sound manager and engine, whose played list records
 * every sound handed to it. It checks that the music playlist holds during the opening line. It
 * checks that a tracked sound is dropped yet still reports its end, that a looping siren stops
 * when the server stops it, and that vanilla music is muted only while a world runs. The second
 * test feeds MonoDownmixStream hand-built 16-bit streams to check that each stereo frame is
 * averaged into one mono sample and that mono input passes through unchanged.
 */
package com.quanevio.mulberry_county.client.sound;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientSubtitles;
import com.quanevio.mulberry_county.network.C2SSoundFinishedPacket;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.StoryAudio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Story sounds, their end reported back, the playlist's hold, muted vanilla music, and the mono downmix. */
class StorySoundTest {
    @TempDir
    static Path dir;

    /**
     * Counts every playlist sound the engine has been asked to play, so a rise means the playlist
     * tried again.
     */
    private static long playlistTries(SoundEngine engine) {
        return engine.played().stream().filter(PlaylistSoundInstance.class::isInstance).count();
    }

    @Test
    void storySoundsReachTheSoundManagerAndReportTheirEnd() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        ServerPlayer player = game.player();
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        SoundEngine engine = sounds.engine();

        // The playlist holds while the story speaks and tries again once it is quiet.
        game.tick(10);
        assertEquals("message", MusicPlaylist.holdReason());
        long tries = playlistTries(engine);
        game.tick(150);
        // The count is unchanged after 150 ticks while the hold lasts, and it has risen after
        // another 150.
        assertEquals(tries, playlistTries(engine));
        game.tick(150);
        assertTrue(playlistTries(engine) > tries);

        // A tracked sound: no file ships, so it is dropped, never active, and its end goes back after the grace ticks.
        int finished = ModNetwork.CHANNEL.handledCount(C2SSoundFinishedPacket.class);
        StoryAudio.atTracked(player, StorySound.CALL_SHERIFF, player.m_146892_(), 1.0F);
        List<SoundInstance> played = engine.played();
        // The newest played sound is the tracked call, cast so its sound field can be checked.
        StorySoundInstance call = (StorySoundInstance) played.get(played.size() - 1);
        assertSame(StorySound.CALL_SHERIFF, call.sound);
        // The sound is not active because there is no file to play, but the subtitle is still set.
        assertFalse(sounds.m_120403_(call));
        assertNotNull(ClientSubtitles.current());
        game.tick(5);
        // The finished packet is not sent within 5 ticks but is sent on the sixth, so the grace
        // lasts six ticks from the call.
        assertEquals(finished, ModNetwork.CHANNEL.handledCount(C2SSoundFinishedPacket.class));
        game.tick(1);
        assertEquals(finished + 1, ModNetwork.CHANNEL.handledCount(C2SSoundFinishedPacket.class));

        // A loop is kept until the server stops it.
        game.tick(10);
        StoryAudio.loop(player, StorySound.SIREN, 1.0F);
        game.tick(10);
        assertTrue(ClientSounds.isAnyStorySoundPlaying());
        StoryAudio.stopLoops(player);
        // stopLoops takes effect at once, with no tick in between.
        assertFalse(ClientSounds.isAnyStorySoundPlaying());

        // Vanilla music is muted in a world; menu music is left to play.
        SoundInstance music = new SimpleSoundInstance(SoundEvents.f_11713_, SoundSource.MUSIC, 1.0F, 1.0F,
                RandomSource.m_216327_(), false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
        sounds.m_120367_(music);
        // With a world running, the music instance never reaches the engine; after the stop, the
        // same instance does.
        assertFalse(engine.played().contains(music));
        game.stop();
        sounds.m_120367_(music);
        assertTrue(engine.played().contains(music));
    }

    @Test
    void monoDownmixAveragesEachStereoFrame() throws Exception {
        // Four stereo frames, left then right: (1000+3000)/2 = 2000, then -30000, then 32767 with
        // no overflow from the sum, and (5-6)/2 = -0.5, which comes out as 0.
        short[] stereo = {1000, 3000, -30000, -30000, 32767, 32767, 5, -6};
        MonoDownmixStream mono = new MonoDownmixStream(stream(2, stereo));
        // The downmix reports one channel and keeps the source's 22050 Hz rate.
        assertEquals(1, mono.m_6206_().getChannels());
        assertEquals(22050.0F, mono.m_6206_().getSampleRate());
        // Asking for eight bytes returns all four mono samples, made from the sixteen bytes of
        // stereo input.
        assertArrayEquals(new short[] {2000, -30000, 32767, 0}, samples(mono.m_7118_(8)));
        // Mono input passes through as it is.
        assertArrayEquals(new short[] {7, -7}, samples(new MonoDownmixStream(stream(1, new short[] {7, -7})).m_7118_(4)));
    }

    /**
     * Builds an in-memory, signed 16-bit stream of the given channel count at 22050 Hz from the
     * samples, stored in native byte order. Each read hands back up to size bytes as a slice and
     * moves past them. Repeated reads therefore walk the data and return an empty buffer once it
     * is used up.
     */
    private static AudioStream stream(int channels, short[] samples) {
        ByteBuffer data = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.nativeOrder());
        for (short s : samples) data.putShort(s);
        data.flip();
        return new AudioStream() {
            @Override
            public AudioFormat m_6206_() {
                return new AudioFormat(22050.0F, 16, channels, true, false);
            }

            @Override
            public ByteBuffer m_7118_(int size) {
                // The slice starts at the current position, and its byte order is set again
                // because a ByteBuffer slice starts out big-endian.
                ByteBuffer out = data.slice().order(ByteOrder.nativeOrder());
                out.limit(Math.min(size, out.remaining()));
                data.position(data.position() + out.limit());
                return out;
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * Reads the buffer's remaining bytes as native-order shorts; an odd last byte is ignored.
     */
    private static short[] samples(ByteBuffer buffer) {
        short[] out = new short[buffer.remaining() / 2];
        buffer.order(ByteOrder.nativeOrder()).asShortBuffer().get(out);
        return out;
    }
}
