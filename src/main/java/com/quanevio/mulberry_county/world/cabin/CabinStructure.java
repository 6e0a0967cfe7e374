package com.quanevio.mulberry_county.world.cabin;

import com.quanevio.mulberry_county.registry.ModStructures;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A ruined cabin placed on dry land above sea level, on ground whose height varies by at most
 * {@link #MAX_SLOPE} blocks under the footprint.
 */
public final class CabinStructure extends Structure {

    public static final Codec<CabinStructure> CODEC = m_226607_(CabinStructure::new);

    /** Max ground-height spread under the footprint; the foundation piles fill in the rest. */
    private static final int MAX_SLOPE = 3;

    public CabinStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        ChunkPos chunkPos = context.f_226628_();
        ChunkGenerator generator = context.f_226622_();
        // Offset the footprint three blocks into the chunk; probe its four corners plus center.
        int x0 = chunkPos.m_45604_() + 3;
        int z0 = chunkPos.m_45605_() + 3;
        int minFloor = Integer.MAX_VALUE;
        int maxFloor = Integer.MIN_VALUE;
        // Only these five points are sampled; ground between them is not checked.
        for (int[] probe : new int[][] {{0, 0}, {CabinLayout.SIZE - 1, 0}, {0, CabinLayout.SIZE - 1}, {CabinLayout.SIZE - 1, CabinLayout.SIZE - 1}, {CabinLayout.SIZE / 2, CabinLayout.SIZE / 2}}) {
            int x = x0 + probe[0];
            int z = z0 + probe[1];
            int floor = generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.f_226629_(), context.f_226624_());
            int surface = generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());
            if (surface != floor || floor <= generator.m_6337_()) {
                // Water over a probe point, or ground at or below sea level.
                return Optional.empty();
            }
            minFloor = Math.min(minFloor, floor);
            maxFloor = Math.max(maxFloor, floor);
        }
        // The spread is checked only after every probe passes. For example, probe heights 70..73
        // are accepted, while 70..74 are rejected.
        if (maxFloor - minFloor > MAX_SLOPE) {
            return Optional.empty();
        }

        // The floor sits at the lowest probe. Higher ground inside the footprint, up to 3 blocks,
        // is carved away by the clearing pass, and lower spots get foundation piles.
        BlockPos origin = new BlockPos(x0, minFloor, z0);
        // The draw uses the context's random source, so the facing is one of four values chosen
        // per start, independent of the terrain.
        Direction facing = Direction.m_122407_(context.f_226626_().m_188503_(4));
        return Optional.of(new GenerationStub(origin, builder -> builder.m_142679_(new CabinPiece(origin, facing))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.CABIN.get();
    }
}
