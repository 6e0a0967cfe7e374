// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;
    private IntTag(int value) { this.value = value; }
    /**
     * Always a new tag; Minecraft reuses cached instances for small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }
    @Override public byte m_7060_() { return TAG_INT; }
    @Override public Number m_8103_() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public String toString() { return value + ""; }
}
