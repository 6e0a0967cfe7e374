// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.syncher;

/** The value type of a synched entity data slot; values are handed over in process, never encoded. */
public interface EntityDataSerializer<T> {
}
