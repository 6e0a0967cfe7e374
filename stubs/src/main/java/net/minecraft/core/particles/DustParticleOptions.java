// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A coloured dust particle (colour 0..1 per channel, scale). */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = scale;
    }
}
