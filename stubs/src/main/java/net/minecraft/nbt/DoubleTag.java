// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double value;
    private DoubleTag(double value) { this.value = value; }
    /**
     * Always a new tag; Minecraft reuses one shared tag for zero.
     */
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    @Override public byte m_7060_() { return TAG_DOUBLE; }
    @Override public Number m_8103_() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public String toString() { return value + "d"; }
}
