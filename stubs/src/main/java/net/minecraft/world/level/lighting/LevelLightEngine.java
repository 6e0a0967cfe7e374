// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.lighting;

/** The stand-in works light out from the blocks when asked (Level.getBrightness); nothing is kept here. */
public class LevelLightEngine {
}
