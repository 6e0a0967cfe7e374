// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), new BoundingBox(tag.m_128451_("BB0"), tag.m_128451_("BB1"),
                tag.m_128451_("BB2"), tag.m_128451_("BB3"), tag.m_128451_("BB4"), tag.m_128451_("BB5")));
    }

    /** The piece as saved with its structure: depth and box here, the rest from the piece itself. */
    public final CompoundTag save(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("GD", genDepth);
        BoundingBox b = boundingBox;
        int[] box = {b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ};
        for (int i = 0; i < box.length; i++) tag.m_128405_("BB" + i, box[i]);
        m_183620_(context, tag);
        return tag;
    }

    public StructurePieceType type() {
        return type;
    }

    public BoundingBox m_73547_() {
        return boundingBox;
    }

    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);
}
