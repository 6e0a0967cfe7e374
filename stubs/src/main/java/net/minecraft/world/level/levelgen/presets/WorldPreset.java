// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.levelgen.presets;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** A world type as its data file gives it; the stand-in keeps the overworld's fixed biome (null: the usual biomes). */
public class WorldPreset {
    @Nullable
    private final ResourceKey<Biome> fixedOverworldBiome;

    public WorldPreset(@Nullable ResourceKey<Biome> fixedOverworldBiome) {
        this.fixedOverworldBiome = fixedOverworldBiome;
    }

    @Nullable
    public ResourceKey<Biome> fixedOverworldBiome() {
        return fixedOverworldBiome;
    }
}
