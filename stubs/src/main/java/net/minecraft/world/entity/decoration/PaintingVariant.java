// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.decoration;

/** A painting's motive. */
public class PaintingVariant {
}
