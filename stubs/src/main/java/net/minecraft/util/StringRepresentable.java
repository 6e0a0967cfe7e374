// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.util;

/** A value with a stable lower-case name (block state property values). */
public interface StringRepresentable {
    String m_7912_();
}
