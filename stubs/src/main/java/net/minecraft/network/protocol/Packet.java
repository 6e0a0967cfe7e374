// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.protocol;

/** A game packet for listener type T; the stand-in hands packets over in process, never encoded. */
public interface Packet<T> {
}
