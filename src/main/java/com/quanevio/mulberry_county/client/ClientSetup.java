/*
 * Runs only on the client, on the mod event bus, and does registration at load time. It registers
 * renderers for two entity types and one block entity, and a story overlay drawn above the HUD. It
 * also adds a "lit" item property that lets the flashlight model switch on its on or off state.
 */
package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.client.gui.StoryOverlay;
import com.quanevio.mulberry_county.client.render.ApparitionRenderer;
import com.quanevio.mulberry_county.client.render.DeadLightRenderer;
import com.quanevio.mulberry_county.item.FlashlightItem;
import com.quanevio.mulberry_county.registry.ModBlockEntities;
import com.quanevio.mulberry_county.registry.ModEntities;
import com.quanevio.mulberry_county.registry.ModItems;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client renderer, overlay and item property registration. */
@Mod.EventBusSubscriber(modid = "mulberry_county", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both entity types use ApparitionRenderer with the same trailing 6. They differ only in
        // the first float: 0.35 here and 0.00 for THE_UNKNOWN.
        event.registerEntityRenderer(ModEntities.OLD_MAN.get(),
                ctx -> new ApparitionRenderer<>(ctx, 0.35F, 6));
        event.registerEntityRenderer(ModEntities.THE_UNKNOWN.get(),
                ctx -> new ApparitionRenderer<>(ctx, 0.00F, 6));
        // The constructor reference fits the block entity renderer provider, which is handed a
        // context for each renderer it creates.
        event.registerBlockEntityRenderer(ModBlockEntities.DEAD_LIGHT.get(),
                DeadLightRenderer::new);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Registering above all layers puts this overlay on top of every vanilla HUD element, so
        // story text is not covered by them.
        event.registerAboveAll("story", StoryOverlay.INSTANCE);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // ItemProperties.register writes into a shared map, so the call is queued with enqueueWork
        // to run on the main thread rather than during parallel setup. The property gives 1.0 when
        // FlashlightItem.isOn is true for the stack and 0.0 otherwise, for model overrides to
        // test.
        event.enqueueWork(() -> ItemProperties.register(
                ModItems.FLASHLIGHT.get(),
                MulberryCounty.id("lit"),
                (stack, level, entity, seed) -> FlashlightItem.isOn(stack) ? 1.0F : 0.0F));
    }
}
