/*
 * Plays a background track from a chosen offset for MusicPlaylist, as a non-looping,
 * non-positional instance. With no offset it asks the buffer library for the stream as usual. With
 * an offset it opens the resource itself on Util's executor, decodes it as Ogg and wraps it in
 * SkippedStream, which throws away audio up to the offset and hands the partly used chunk's tail
 * out first. The started flag is set through markStarted, which MusicPlaylist.onStreamStarted
 * calls. MusicPlaylist's tick reads it to decide whether a stopped track ended or never began.
 */
package com.quanevio.mulberry_county.client.sound;

import com.quanevio.mulberry_county.registry.StorySound;
import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.annotation.Nullable;
import javax.sound.sampled.AudioFormat;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.BufferUtils;

/**
 * An Ogg track that can start part way through, for {@link MusicPlaylist}.
 */
@OnlyIn(Dist.CLIENT)
public class PlaylistSoundInstance extends StorySoundInstance {

    private final long startMillis;
    /**
     * Volatile, so a write from one thread is seen by reads on another.
     */
    private volatile boolean started;

    public PlaylistSoundInstance(StorySound sound, float volume, long startMillis) {
        super(sound.event(), sound.source(), volume, 1.0f, 0, 0, 0, false, false);
        // A negative position is clamped to zero, which sends getStream down the plain buffer
        // library path.
        this.startMillis = Math.max(0L, startMillis);
    }

    public long startMillis() {
        return this.startMillis;
    }

    /**
     * Whether the stream of this sound has started playing.
     */
    public boolean hasStarted() {
        return this.started;
    }

    void markStarted() {
        this.started = true;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        if (this.startMillis <= 0L) {
            // Looping is passed as false here whatever the argument says; playlist instances are
            // built with looping off.
            return soundBuffers.m_120204_(sound.m_119790_(), false);
        }

        // Opens the file directly and decodes up to the start position off the main thread.
        ResourceLocation path = sound.m_119790_();
        return CompletableFuture.supplyAsync(() -> {
            try {
                InputStream raw = Minecraft.m_91087_().m_91098_().m_215595_(path);
                return SkippedStream.skip(new OggAudioStream(raw), this.startMillis);
            } catch (IOException e) {
                // Wrapping the IOException makes the returned future complete exceptionally
                // instead of throwing on the executor.
                throw new CompletionException(e);
            }
        }, Util.m_183991_());
    }

    /** Decodes and discards the first {@code millis} of a stream, then plays the rest. */
    static final class SkippedStream implements AudioStream {

        private final AudioStream inner;
        @Nullable
        private ByteBuffer leftover;

        private SkippedStream(AudioStream inner, @Nullable ByteBuffer leftover) {
            this.inner = inner;
            this.leftover = leftover;
        }

        static AudioStream skip(AudioStream inner, long millis) throws IOException {
            AudioFormat format = inner.m_6206_();
            // Guards against a non-positive frame size, so the byte arithmetic below stays at one
            // byte per frame or more.
            int frame = Math.max(1, format.getFrameSize());
            // Bytes to drop are whole frames times the frame size, so the cut lands on a frame
            // boundary. For 44100 Hz 16 bit stereo (4 byte frames) and 1500 ms: 66150 frames,
            // 264600 bytes.
            long remaining = (long) (format.getSampleRate() * millis / 1000.0) * frame;

            // Reads in chunks of about one second of audio, and never less than one frame; for the
            // format above that is 176400 bytes.
            int chunk = Math.max(frame, (int) format.getSampleRate() * frame);
            while (remaining > 0L) {
                ByteBuffer buf = inner.m_7118_(chunk);
                int n = buf.remaining();
                if (n == 0) {
                    // The stream ended before the start position.
                    return new SkippedStream(inner, null);
                }
                // A buffer that fits entirely before the offset is dropped whole.
                if (n <= remaining) {
                    remaining -= n;
                    continue;
                }
                // This buffer straddles the offset, so it skips the remaining bytes and copies the
                // tail into a new buffer. For example, with 88200 bytes left to drop from a 176400
                // byte chunk, the copied leftover holds 88200 bytes.
                buf.position(buf.position() + (int) remaining);
                ByteBuffer rest = BufferUtils.createByteBuffer(buf.remaining());
                rest.put(buf);
                rest.flip();
                return new SkippedStream(inner, rest);
            }
            // Reached when the bytes to drop came to exactly zero, so there is no partial chunk to
            // keep.
            return new SkippedStream(inner, null);
        }

        @Override
        public AudioFormat m_6206_() {
            return this.inner.m_6206_();
        }

        @Override
        public ByteBuffer m_7118_(int size) throws IOException {
            // The leftover is handed out once, whatever size was asked for; later reads go
            // straight to the inner stream.
            if (this.leftover != null) {
                ByteBuffer out = this.leftover;
                this.leftover = null;
                return out;
            }
            return this.inner.m_7118_(size);
        }

        @Override
        public void close() throws IOException {
            this.inner.close();
        }
    }
}
