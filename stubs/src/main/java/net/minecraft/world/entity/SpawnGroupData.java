// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity;

/** Data shared by a group of mobs spawned together. */
public interface SpawnGroupData {
}
