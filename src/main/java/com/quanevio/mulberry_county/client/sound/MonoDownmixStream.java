package com.quanevio.mulberry_county.client.sound;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.BufferUtils;

/**
 * Averages the two channels of a 16 bit stereo stream into one, keeping the sample rate,
 * so that the sound can be played positionally.
 */
@OnlyIn(Dist.CLIENT)
public final class MonoDownmixStream implements AudioStream {

    private final AudioStream inner;
    private final AudioFormat format;
    private final boolean stereo;

    public MonoDownmixStream(AudioStream inner) {
        this.inner = inner;
        AudioFormat in = inner.m_6206_();
        // This path only targets 16 bit stereo. Anything else keeps its original format.
        this.stereo = in.getChannels() == 2 && in.getSampleSizeInBits() == 16;
        // The output is 16 bit, one channel, signed and little endian, at the input's sample rate.
        this.format = this.stereo
                ? new AudioFormat(in.getSampleRate(), 16, 1, true, false)
                : in;
    }

    @Override
    public AudioFormat m_6206_() {
        return this.format;
    }

    @Override
    public ByteBuffer m_7118_(int size) throws IOException {
        if (!this.stereo) {
            return this.inner.m_7118_(size);
        }

        // 2 mono bytes out come from 4 stereo bytes in.
        ByteBuffer in = this.inner.m_7118_(size * 2).order(ByteOrder.nativeOrder());
        // Bytes short of a whole 4-byte frame are dropped. For example, 4098 bytes in gives 1024
        // frames and 2048 bytes out.
        int frames = in.remaining() / 4;
        ByteBuffer outBuf = BufferUtils.createByteBuffer(frames * 2);

        for (int i = 0; i < frames; i++) {
            int l = in.getShort();
            int r = in.getShort();
            // The sum is taken as an int so it cannot overflow a short: 30000 + 30000 = 60000,
            // halved to 30000. The division rounds toward zero.
            outBuf.putShort((short) ((l + r) / 2));
        }

        outBuf.flip();
        return outBuf;
    }

    @Override
    public void close() throws IOException {
        this.inner.close();
    }
}
