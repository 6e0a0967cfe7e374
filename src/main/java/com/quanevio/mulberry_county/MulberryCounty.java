/*
 * Builds the mod when the loader constructs it. Each deferred register is attached to the mod
 * event bus, the client and common configs are registered, and the network channel is set up. On
 * the client only, a config screen is hooked in as well. The static id helper names resources
 * under the mod's namespace, and LOGGER is shared as the mod's one logger.
 */
package com.quanevio.mulberry_county;

import com.quanevio.mulberry_county.client.ClientHooks;
import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.registry.ModBlockEntities;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModCreativeTabs;
import com.quanevio.mulberry_county.registry.ModEntities;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.registry.ModSounds;
import com.quanevio.mulberry_county.registry.ModStructures;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's entry point: hooks the registers, configs and network to the loader. */
@Mod("mulberry_county")
public final class MulberryCounty {
    public static final Logger LOGGER = LoggerFactory.getLogger("mulberry_county");

    public MulberryCounty() {
        // Every register has to be attached here, during construction, so that its entries get
        // added when the bus fires its registry events.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModStructures.TYPES.register(modBus);
        ModStructures.PIECES.register(modBus);

        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ModConfigs.CLIENT_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ModConfigs.COMMON_SPEC);
        ModNetwork.register();
        // The nested supplier keeps ClientHooks from being loaded unless the dist is the client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientHooks.registerConfigScreen(FMLJavaModLoadingContext.get()));
    }

    /** {@code mulberry_county:<path>}. */
    public static ResourceLocation id(String path) {
        // For example, id("closet") gives mulberry_county:closet, which is the key the load test
        // uses to look up the closet block.
        return new ResourceLocation("mulberry_county", path);
    }
}
