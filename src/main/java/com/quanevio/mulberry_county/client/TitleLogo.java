package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.MulberryCounty;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws the mod's logo on the main menu, above the buttons. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "mulberry_county", value = Dist.CLIENT)
public final class TitleLogo {

    public static final ResourceLocation LOGO =
        MulberryCounty.id("textures/gui/title_logo.png");
    /** Source texture size. */
    private static final int TEX_W = 1009;
    /**
     * Must match the PNG's pixel size or the logo is cropped or stretched.
     */
    private static final int TEX_H = 300;

    private TitleLogo() {
    }

    /** The drawn height for a given drawn width, keeping the aspect ratio. */
    public static int heightFor(final int width) {
        // e.g. width 250 gives round(74.33) = 74.
        return Math.round(width * TEX_H / (float) TEX_W);
    }

    /** Draws the logo at {@code width x heightFor(width)}, top-left at (x, y). */
    public static void draw(final GuiGraphics g, final int x, final int y, final int width, final float alpha) {
        int height = heightFor(width);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280246_(1f, 1f, 1f, alpha);
        g.m_280411_(LOGO, x, y, width, height, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        // Reset to opaque white so later draws aren't tinted or faded.
        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    @SubscribeEvent
    public static void onRender(final ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof TitleScreen screen)) return;
        // centered near the top, clamped to fit the screen width
        int width = Math.min(250, screen.f_96543_ - 40);
        // Kept between 6 and 16 from the top; e.g. screen height 240 at width 250 gives 60 + 48 -
        // 74 - 22 = 12.
        int y = Math.max(6, Math.min(16, (screen.f_96544_ / 4) + 48 - heightFor(width) - 22));
        draw(event.getGuiGraphics(), (screen.f_96543_ - width) / 2, y, width, 1f);
    }
}
