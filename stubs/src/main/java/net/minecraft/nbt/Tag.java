// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** One NBT value; written in the binary NBT layout by NbtIo. */
public interface Tag {
    /**
     * No byte-array type (7) here, unlike Minecraft's Tag.
     */
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    byte m_7060_();

    Tag m_6426_();

    /** The payload in NBT's binary layout (no type byte, no name). */
    void write(DataOutput out) throws IOException;

    default String m_7916_() { return toString(); }
}
