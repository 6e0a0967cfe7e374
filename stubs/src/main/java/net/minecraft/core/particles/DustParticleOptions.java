// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A coloured dust particle (colour 0..1 per channel, scale). */
public class DustParticleOptions implements ParticleOptions {
    /**
     * Colour and scale are dropped here; Minecraft's options keep both.
     */
    public DustParticleOptions(Vector3f color, float scale) {
    }
}
