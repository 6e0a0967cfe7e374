// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum DoorHingeSide implements StringRepresentable {
    LEFT, RIGHT;

    @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return m_7912_(); }
}
