// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** Position, colour, texture, overlay, light and normal, as entities use. */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
    /** Position, colour, texture, light and normal, as block models use. */
    public static final VertexFormat f_85811_ = new VertexFormat("block");
    /** Position and colour, as GUI fills use. */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");

    private DefaultVertexFormat() {}
}
