// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat m_6206_();

    /** Up to size bytes of samples; an empty buffer at the end of the stream. */
    ByteBuffer m_7118_(int size) throws IOException;
}
