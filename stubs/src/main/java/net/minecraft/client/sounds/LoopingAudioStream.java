// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

/** Plays a stream over and over. Nothing is heard on the stand-in, so the provider's stream is played once. */
public class LoopingAudioStream implements AudioStream {
    private final AudioStream stream;

    public LoopingAudioStream(AudioStreamProvider provider, InputStream in) throws IOException {
        this.stream = provider.m_120169_(in);
    }

    @Override
    public AudioFormat m_6206_() {
        return stream.m_6206_();
    }

    @Override
    public ByteBuffer m_7118_(int size) throws IOException {
        return stream.m_7118_(size);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @FunctionalInterface
    public interface AudioStreamProvider {
        AudioStream m_120169_(InputStream in) throws IOException;
    }
}
