// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.platform;

/** Texture storage lives on the graphics card, which the stand-in has none of. */
public final class TextureUtil {
    private TextureUtil() {}

    public static void prepareImage(int id, int maxLevel, int width, int height) {
        // Only rejects bad sizes, while Minecraft's method binds texture id and allocates its
        // levels on the GPU.
        if (width <= 0 || height <= 0 || maxLevel < 0) throw new IllegalArgumentException("bad texture size");
    }
}
