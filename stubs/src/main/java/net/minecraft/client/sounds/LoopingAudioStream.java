// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

/** Plays a stream over and over: at its end the input is rewound and a new stream is made from it. */
public class LoopingAudioStream implements AudioStream {
    private final AudioStreamProvider provider;
    private final BufferedInputStream input;
    private AudioStream stream;

    public LoopingAudioStream(AudioStreamProvider provider, InputStream in) throws IOException {
        this.provider = provider;
        this.input = new BufferedInputStream(in);
        this.input.mark(Integer.MAX_VALUE);
        this.stream = provider.m_120169_(new NoCloseStream(input));
    }

    @Override
    public AudioFormat m_6206_() {
        return stream.m_6206_();
    }

    @Override
    public ByteBuffer m_7118_(int size) throws IOException {
        ByteBuffer out = stream.m_7118_(size);
        if (!out.hasRemaining()) {
            stream.close();
            input.reset();
            stream = provider.m_120169_(new NoCloseStream(input));
            out = stream.m_7118_(size);
        }
        return out;
    }

    @Override
    public void close() throws IOException {
        stream.close();
        input.close();
    }

    @FunctionalInterface
    public interface AudioStreamProvider {
        AudioStream m_120169_(InputStream in) throws IOException;
    }

    private static final class NoCloseStream extends FilterInputStream {
        NoCloseStream(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
