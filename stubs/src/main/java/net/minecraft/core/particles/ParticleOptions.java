// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core.particles;

/** What a level's addParticle is given; particles are never drawn here. */
public interface ParticleOptions {
}
