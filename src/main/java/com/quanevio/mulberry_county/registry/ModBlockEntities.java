/*
 * Registers the DEAD_LIGHT block entity type, linking DeadLightBlockEntity's constructor to the
 * dead_light block.
 */
package com.quanevio.mulberry_county.registry;

import com.quanevio.mulberry_county.block.DeadLightBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    private ModBlockEntities() {
    }

    /**
     * Must stay above DEAD_LIGHT: static fields initialize in source order, and DEAD_LIGHT calls
     * register on this one.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "mulberry_county");

    /**
     * get() sits inside the supplier, so the block is looked up only when this type is built.
     */
    public static final RegistryObject<BlockEntityType<DeadLightBlockEntity>> DEAD_LIGHT =
            BLOCK_ENTITIES.register("dead_light", () -> BlockEntityType.Builder
                    .m_155273_(DeadLightBlockEntity::new, new Block[]{ModBlocks.DEAD_LIGHT.get()}).m_58966_(null));
}
