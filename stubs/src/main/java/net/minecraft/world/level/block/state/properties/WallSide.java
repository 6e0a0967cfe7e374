// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

/** How a wall reaches toward one side. */
public enum WallSide implements StringRepresentable {
    NONE("none"), LOW("low"), TALL("tall");

    private final String name;

    WallSide(String name) {
        this.name = name;
    }

    @Override public String m_7912_() { return name; }
    @Override public String toString() { return name; }
}
