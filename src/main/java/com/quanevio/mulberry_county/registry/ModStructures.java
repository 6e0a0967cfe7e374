/*
 * Registers the abandoned cabin's structure type and its piece type in two separate deferred
 * registers. Both use the name abandoned_cabin, which is allowed because they sit in different
 * registries.
 */
package com.quanevio.mulberry_county.registry;

import com.quanevio.mulberry_county.world.cabin.CabinPiece;
import com.quanevio.mulberry_county.world.cabin.CabinStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModStructures {

    public static final DeferredRegister<StructureType<?>> TYPES =
        DeferredRegister.create(Registries.f_256938_, "mulberry_county");
    public static final DeferredRegister<StructurePieceType> PIECES =
        DeferredRegister.create(Registries.f_256786_, "mulberry_county");

    /**
     * The outer lambda is the register's supplier. The inner lambda is the StructureType itself,
     * returning CabinStructure.CODEC whenever a codec is requested.
     */
    public static final RegistryObject<StructureType<CabinStructure>> CABIN = TYPES.register("abandoned_cabin",
        () -> () -> CabinStructure.CODEC);

    /**
     * The cast picks the ContextlessType form, so a piece is rebuilt from its saved tag alone.
     * Null goes in as CabinPiece's first constructor argument on that path.
     */
    public static final RegistryObject<StructurePieceType> CABIN_PIECE = PIECES.register("abandoned_cabin",
        () -> (StructurePieceType.ContextlessType) tag -> new CabinPiece(null, tag));

    private ModStructures() {}
}
