/*
 * Holds the cabin's footprint corner and facing as one structure piece. It writes them to a tag
 * and reads them back through the second constructor. On each placement call it rebuilds the whole
 * layout through a CabinPlacer that only writes positions inside that call's chunk box. The box
 * reaches twelve blocks below the origin, matching the twelve-block limit of the foundation loop
 * in CabinPlacer.
 */
package com.quanevio.mulberry_county.world.cabin;

import com.quanevio.mulberry_county.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/** Single structure piece carrying the origin (footprint corner) and horizontal facing. */
public final class CabinPiece extends StructurePiece {

    private final BlockPos origin;
    private final Direction facing;

    public CabinPiece(BlockPos origin, Direction facing) {
        super(ModStructures.CABIN_PIECE.get(), 0, box(origin));
        this.origin = origin;
        this.facing = facing;
    }

    /**
     * Reads the "origin" and "facing" keys written by m_183620_; facing is stored as the integer
     * from m_122416_ and turned back by m_122407_.
     */
    public CabinPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(ModStructures.CABIN_PIECE.get(), tag);
        this.origin = NbtUtils.m_129239_(tag.m_128469_("origin"));
        this.facing = Direction.m_122407_(tag.m_128451_("facing"));
    }

    /**
     * Example: origin (100, 64, 200) gives x 99..109, y 52..74, z 199..209, covering layout x and
     * z from -1 to SIZE.
     */
    private static BoundingBox box(BlockPos origin) {
        // One block of margin around the footprint for the roof overhang and outer claw marks,
        // and room below for the foundation piles.
        return new BoundingBox(
                origin.m_123341_() - 1, origin.m_123342_() - 12, origin.m_123343_() - 1,
                origin.m_123341_() + CabinLayout.SIZE, origin.m_123342_() + CabinLayout.HEIGHT, origin.m_123343_() + CabinLayout.SIZE);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128365_("origin", NbtUtils.m_129224_(origin));
        tag.m_128405_("facing", facing.m_122416_());
    }

    @Override
    public void m_213694_(
            WorldGenLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBox,
            ChunkPos chunkPos,
            BlockPos pivot) {
        // Seeded by the origin, so every chunk builds the same decay pattern.
        CabinLayout.Setter out = new CabinPlacer(level, origin, facing, chunkBox::m_71051_);
        // The origin's packed long is the seed; build XORs it with its own constant.
        CabinLayout.build(out, origin.m_121878_());
    }
}
