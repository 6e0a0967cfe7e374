// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * An Ogg Vorbis stream. The stand-in has no Vorbis decoder: the format and length come from the
 * Ogg pages (the identification header and the last granule position), and the samples are silence.
 */
public class OggAudioStream implements AudioStream {
    private final AudioFormat format;
    private long bytesLeft;

    public OggAudioStream(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        int channels = -1;
        float rate = 0;
        long lastGranule = 0;
        int pos = 0;
        while (pos + 27 <= data.length) {
            if (data[pos] != 'O' || data[pos + 1] != 'g' || data[pos + 2] != 'g' || data[pos + 3] != 'S') {
                throw new IOException("Not an Ogg stream");
            }
            long granule = 0;
            for (int i = 7; i >= 0; i--) granule = (granule << 8) | (data[pos + 6 + i] & 0xFF);
            int segments = data[pos + 26] & 0xFF;
            int body = pos + 27 + segments;
            if (body > data.length) throw new IOException("Truncated Ogg page");
            int size = 0;
            for (int i = 0; i < segments; i++) size += data[pos + 27 + i] & 0xFF;
            if (channels < 0) {
                // The first packet is the Vorbis identification header: 1 "vorbis" version channels rate.
                if (size < 16 || data[body] != 1 || !"vorbis".equals(new String(data, body + 1, 6, java.nio.charset.StandardCharsets.US_ASCII))) {
                    throw new IOException("Not a Vorbis stream");
                }
                channels = data[body + 11] & 0xFF;
                rate = (data[body + 12] & 0xFF) | (data[body + 13] & 0xFF) << 8
                        | (data[body + 14] & 0xFF) << 16 | (long) (data[body + 15] & 0xFF) << 24;
            }
            if (granule > 0) lastGranule = granule;
            pos = body + size;
        }
        if (channels <= 0) throw new IOException("Empty Ogg stream");
        this.format = new AudioFormat(rate, 16, channels, true, false);
        this.bytesLeft = lastGranule * channels * 2L;
    }

    @Override
    public AudioFormat m_6206_() {
        return format;
    }

    @Override
    public ByteBuffer m_7118_(int size) throws IOException {
        int frame = format.getFrameSize();
        int n = (int) Math.min(bytesLeft, (long) size / frame * frame);
        bytesLeft -= n;
        return ByteBuffer.allocateDirect(n);
    }

    @Override
    public void close() throws IOException {
        bytesLeft = 0;
    }
}
