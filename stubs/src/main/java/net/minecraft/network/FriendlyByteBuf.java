// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import net.minecraft.core.BlockPos;

/** A netty buffer (its own reader and writer index over the source) plus Minecraft's encodings. */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Has its own indexes here; Minecraft's FriendlyByteBuf forwards every call to the source,
     * moving the source's indexes.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    /** writeVarInt: 7 bits a byte, low group first, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeUtf: varint byte length, then the UTF-8 bytes; at most maxLength characters. */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Throws IllegalArgumentException here; Minecraft throws netty's EncoderException.
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130136_(int maxLength) {
        int bytes = m_130242_();
        // Throws IllegalStateException here; Minecraft throws netty's DecoderException.
        if (bytes > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        }
        if (bytes < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String text = toString(readerIndex(), bytes, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + bytes);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** writeBlockPos: the packed long. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }
}
