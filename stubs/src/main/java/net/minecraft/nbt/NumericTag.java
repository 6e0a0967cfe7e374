// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.nbt;

/** A number tag; any numeric tag reads as any number type. */
public abstract class NumericTag implements Tag {
    public abstract Number m_8103_();
    public long m_7046_() { return m_8103_().longValue(); }
    public int m_7047_() { return m_8103_().intValue(); }
    public byte m_7063_() { return m_8103_().byteValue(); }
    public float m_7057_() { return m_8103_().floatValue(); }
    public double m_7061_() { return m_8103_().doubleValue(); }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_()); }
    @Override public int hashCode() { return m_8103_().hashCode(); }
}
