// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer.texture;

/** The overlay texture (hurt flash, white flash). */
public class OverlayTexture {
    /** No overlay: u 0, v 10, packed as u | v << 16. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
