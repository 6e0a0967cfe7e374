// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** Layered terrain: layers[i] fills y = bottom + i in every column, air above. */
public class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final int seaLevel;
    private final int bottom;
    private final List<BlockState> layers;

    public ChunkGenerator(BiomeSource biomeSource, int seaLevel, int bottom, List<BlockState> layers) {
        this.biomeSource = biomeSource;
        this.seaLevel = seaLevel;
        this.bottom = bottom;
        this.layers = List.copyOf(layers);
    }

    public BiomeSource m_62218_() {
        return biomeSource;
    }

    public int m_6337_() {
        return seaLevel;
    }

    /** The y just above the highest layer the heightmap type stands on (the level's bottom if none). */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        // The random state is ignored, and in effect so are x and z, so every column gets the same
        // height here; the game's generators work it out from noise.
        Column column = new Column(height);
        for (int i = layers.size() - 1; i >= 0; i--) {
            BlockPos pos = new BlockPos(x, bottom + i, z);
            if (!height.m_151570_(pos) && type.blocks(layers.get(i), column, pos)) return bottom + i + 1;
        }
        return height.m_141937_();
    }

    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor height, RandomState random) {
        return m_214096_(x, z, type, height, random) - 1;
    }

    /** The state this generator puts at height y in every column. */
    public BlockState layerAt(int y) {
        int i = y - bottom;
        return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.f_50016_.m_49966_();
    }

    /** Writes the layers into a new chunk. */
    public void fill(LevelChunk chunk) {
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        for (int i = 0; i < layers.size(); i++) {
            int y = bottom + i;
            BlockState state = layers.get(i);
            if (y < chunk.m_141937_() || y >= chunk.m_151558_() || state.m_60795_()) continue;
            LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(y));
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) section.m_62986_(x0 + x, y, z0 + z, state);
            }
        }
    }

    /** One column of the layers, for the heightmap tests. */
    private final class Column implements BlockGetter {
        private final LevelHeightAccessor height;

        Column(LevelHeightAccessor height) {
            this.height = height;
        }

        @Override
        public BlockState m_8055_(BlockPos pos) {
            return layerAt(pos.m_123342_());
        }

        @Nullable
        @Override
        public BlockEntity m_7702_(BlockPos pos) {
            return null;
        }

        @Override
        public int m_141937_() {
            return height.m_141937_();
        }

        @Override
        public int m_151558_() {
            return height.m_151558_();
        }
    }
}
