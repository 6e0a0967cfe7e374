// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.audio;

import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * An Ogg Vorbis stream. Nothing is heard on the stand-in and no sound file ships, so nothing is
 * decoded: the format is plain 16-bit stereo and the stream is empty.
 */
public class OggAudioStream implements AudioStream {
    /**
     * Ignores the input, while Minecraft's class decodes it here and throws IOException on bad
     * data.
     */
    public OggAudioStream(InputStream in) {
    }

    @Override
    public AudioFormat m_6206_() {
        return new AudioFormat(44100, 16, 2, true, false);
    }

    @Override
    public ByteBuffer m_7118_(int size) {
        return ByteBuffer.allocateDirect(0);
    }

    @Override
    public void close() {
    }
}
