// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.vertex;

/** A named vertex layout. */
public class VertexFormat {
    private final String name;

    /**
     * Keeps only a name, while Minecraft's format holds its element list, and Mode here has just
     * QUADS.
     */
    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    public enum Mode {
        QUADS
    }
}
