// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short value;
    private ShortTag(short value) { this.value = value; }
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    @Override public byte m_7060_() { return TAG_SHORT; }
    @Override public Number m_8103_() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public String toString() { return value + "s"; }
}
