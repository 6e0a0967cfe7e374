// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world;

/**
 * Empty in this stub; Minecraft's DifficultyInstance carries the local difficulty values.
 */
public class DifficultyInstance {
}
