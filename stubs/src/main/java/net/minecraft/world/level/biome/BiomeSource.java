// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.biome;

import java.util.Set;
import net.minecraft.core.Holder;

public class BiomeSource {
    private final Set<Holder<Biome>> biomes;

    public BiomeSource(Set<Holder<Biome>> biomes) {
        this.biomes = Set.copyOf(biomes);
    }

    public Set<Holder<Biome>> m_207840_() {
        return biomes;
    }
}
