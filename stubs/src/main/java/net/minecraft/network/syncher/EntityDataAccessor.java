// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.syncher;

/** A slot id in an entity class's synched data. */
public record EntityDataAccessor<T>(int id) {
}
