// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.levelgen.presets;

public class WorldPreset {
}
