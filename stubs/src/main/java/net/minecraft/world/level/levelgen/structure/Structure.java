// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** A codec that makes the structure from its settings alone. */
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return new SettingsCodec<>(factory);
    }

    public StructureSettings settings() {
        return settings;
    }

    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    /** Finds where the structure starts in a chunk and collects its pieces (none if it does not fit). */
    public List<StructurePiece> generate(GenerationContext context) {
        // This stub keeps any start point and returns the bare piece list; the game drops a point
        // whose biome the settings do not allow and wraps the pieces in a structure start.
        return m_214086_(context).map(stub -> {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            stub.generator().accept(builder);
            return builder.pieces();
        }).orElse(List.of());
    }

    /** The settings of the structure's data file: biome ids or tag. */
    public record StructureSettings(List<String> biomes) {
    }

    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, RandomSource f_226626_,
            ChunkPos f_226628_, LevelHeightAccessor f_226629_) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }

    public static final class SettingsCodec<S extends Structure> implements Codec<S> {
        private final Function<StructureSettings, S> factory;

        SettingsCodec(Function<StructureSettings, S> factory) {
            this.factory = factory;
        }

        public S make(StructureSettings settings) {
            return factory.apply(settings);
        }
    }
}
