// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.damagesource;

/** A kind of damage as its data file gives it: message id and exhaustion. */
public record DamageType(String msgId, float exhaustion) {
}
