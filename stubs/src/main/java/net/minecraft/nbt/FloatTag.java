// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float value;
    private FloatTag(float value) { this.value = value; }
    /**
     * Always a new tag; Minecraft reuses one shared tag for zero.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }
    @Override public byte m_7060_() { return TAG_FLOAT; }
    @Override public Number m_8103_() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public String toString() { return value + "f"; }
}
