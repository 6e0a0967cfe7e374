package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.client.render.ApparitionTextures;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Draws the current apparition panel over the game: a darkened, vignetted layer with the
 * figure on top, cross-fading from the previous panel on a swap and fading out on close,
 * finished with film grain.
 */
@OnlyIn(Dist.CLIENT)
public final class PanelRenderer {

    private PanelRenderer() {
    }

    /**
     * Shared by the flicker, the jitter and the grain. It is drawn from every frame, so all three
     * change frame to frame.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /** How long an opening beat takes to come in, a swap between panels, and a close. */
    private static final int ARRIVAL_FADE_TICKS = 30;
    private static final int SWAP_TICKS = 6;
    /**
     * isVisible and the closing branch of draw both time the fade-out with this.
     */
    private static final int FADE_OUT_TICKS = 15;

    /** Whether there is anything to draw this frame. */
    public static boolean isVisible() {
        if (ClientStory.panel != Apparition.NONE) {
            return true;
        }
        // A panel that was just closed stays visible while it fades out.
        return ClientStory.previousPanel != Apparition.NONE
                && ClientStory.clientTicks - ClientStory.panelChangedAt < FADE_OUT_TICKS;
    }

    public static void draw(GuiGraphics g, int w, int h, float partialTick, boolean compact) {
        if (!isVisible()) {
            return;
        }

        // Ticks since the last panel change, including the partial tick. Changed at 100 and now at
        // 103 with partial 0.5 gives 3.5.
        float age = ClientStory.clientTicks - ClientStory.panelChangedAt + partialTick;
        Apparition current = ClientStory.panel;
        Apparition previous = ClientStory.previousPanel;

        // A closing panel fades out; a first panel (or one during the arrival) fades in over
        // ARRIVAL_FADE_TICKS; otherwise the new figure cross-fades over the previous one.
        float layer;           // whole panel
        float currentAlpha;    // current figure against previous figure
        if (current == Apparition.NONE) {
            // Closing: previous is the panel being closed. Age 7.5 gives a layer of 0.5.
            layer = 1f - Mth.m_14036_(age / FADE_OUT_TICKS, 0f, 1f);
            currentAlpha = 0f;
        } else if (previous == Apparition.NONE
                || (ClientStory.mode == ClientMode.OLD_MAN_ARRIVAL
                && ClientStory.modeTicks < ARRIVAL_FADE_TICKS)) {
            // During the arrival the fade follows the mode's own clock, so a panel change inside
            // it neither restarts the fade nor cross-fades.
            layer = ClientStory.mode == ClientMode.OLD_MAN_ARRIVAL
                    ? Mth.m_14036_((ClientStory.modeTicks + partialTick) / ARRIVAL_FADE_TICKS, 0f, 1f)
                    : Mth.m_14036_(age / ARRIVAL_FADE_TICKS, 0f, 1f);
            currentAlpha = 1f;
        } else {
            layer = 1f;
            // Age 3 of 6 gives the new figure half strength over the old one.
            currentAlpha = Mth.m_14036_(age / SWAP_TICKS, 0f, 1f);
        }
        // Below about 1% nothing would show, so the vignette and grain are skipped too.
        if (layer <= 0.01f) {
            return;
        }

        // At full layer this is alpha 183 (0.72 × 255, truncated).
        g.m_280509_(0, 0, w, h, argb(layer * 0.72f, 0));
        // Dark vignette along all four edges.
        int edge = Math.max(24, w / 6);
        int black = argb(layer * 0.9f, 0);
        int clear = argb(0f, 0);
        horizontalGradient(g, 0, 0, edge, h, black, clear);
        horizontalGradient(g, w - edge, 0, w, h, clear, black);
        g.m_280024_(0, 0, w, h / 6, black, clear);
        g.m_280024_(0, h - h / 6, w, h, clear, black);
        g.m_280262_();
        // Faint flicker.
        float flicker = 0.93f + 0.07f * (float) Math.sin((ClientStory.clientTicks + partialTick) * 0.9f)
                + (RANDOM.m_188501_() - 0.5f) * 0.04f;

        // The old figure is drawn underneath only until the cross-fade completes.
        if (current != Apparition.NONE && currentAlpha < 1f && previous != Apparition.NONE) {
            drawImage(g, previous, w, h, layer * (1f - currentAlpha) * flicker, compact);
        }
        // When closing, current is NONE, so the previous figure is drawn with factor 1 and only
        // the layer fades it.
        Apparition faded = current != Apparition.NONE ? current : previous;
        if (faded != Apparition.NONE) {
            drawImage(g, faded, w, h, layer * (current != Apparition.NONE ? currentAlpha : 1f) * flicker, compact);
        }

        drawGrain(g, w, h, layer);
    }

    /** How much drawing area a figure gets, as a fraction of the screen height. */
    private static final float CAP_FRACTION = 0.68f;
    private static final float FEET_FRACTION = 0.94f;

    /**
     * Draws one figure, bottom-aligned and centred. Figures taller than the idle old man get
     * a proportionally larger box, up to 1.3 times.
     */
    private static void drawImage(GuiGraphics g, Apparition apparition, int w, int h, float alpha, boolean compact) {
        if (alpha <= 0.01f || apparition.texture() == null) {
            return;
        }

        float cap = h * (compact ? 0.58f : CAP_FRACTION);
        // Relative to the idle old man, clamped to between 1 and 1.3, so no figure is drawn
        // smaller than the cap. Overall height is still limited to 92% of the screen.
        float scale = apparition.height() / Apparition.OLD_MAN_DOOR_IDLE.height();
        // h = 480, not compact, scale 1.5: the cap is 326.4, the scale is clamped to 1.3, giving
        // 424.
        int drawH = (int) Math.min(h * 0.92f, cap * Math.max(1f, Math.min(scale, 1.3f)));
        int drawW = (int) (drawH * apparition.aspect());
        int feet = (int) (h * (compact ? 0.62f : FEET_FRACTION));

        int x = (w - drawW) / 2;
        int y = feet - drawH;
        if (ClientStory.panelJitter) {
            // Offsets from -3 to 3 horizontally and -2 to 2 vertically, freshly random each frame.
            x += RANDOM.m_188503_(7) - 3;
            y += RANDOM.m_188503_(5) - 2;
        }

        ApparitionTextures.ensure(apparition.texture());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280246_(1f, 1f, 1f, Mth.m_14036_(alpha, 0f, 1f));
        // Stretches the full 1024 × 1024 texture into the figure's box.
        g.m_280411_(apparition.texture(), x, y, drawW, drawH, 0f, 0f, 1024, 1024, 1024, 1024);
        // Reset to opaque white so later drawing is not tinted with this figure's alpha.
        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    private static void drawGrain(GuiGraphics g, int w, int h, float alpha) {
        // 1920 × 1080 gives 2304 specks. A screen under 900 px in area gets none.
        int flecks = w * h / 900; // ~900 px per speck
        VertexConsumer buffer = g.m_280091_().m_6299_(RenderType.m_285907_());
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        for (int i = 0; i < flecks; i++) {
            int x = RANDOM.m_188503_(Math.max(1, w));
            int y = RANDOM.m_188503_(Math.max(1, h));
            boolean light = RANDOM.m_188499_();
            // Light specks are fainter than dark ones.
            int color = argb(alpha * (light ? 0.10f : 0.18f), light ? 0xFFFFFF : 0x000000);
            // Four corners of a 1 × 1 px quad.
            buffer.m_252986_(pose, x, y, 0).m_193479_(color).m_5752_();
            buffer.m_252986_(pose, x, y + 1, 0).m_193479_(color).m_5752_();
            buffer.m_252986_(pose, x + 1, y + 1, 0).m_193479_(color).m_5752_();
            buffer.m_252986_(pose, x + 1, y, 0).m_193479_(color).m_5752_();
        }
        g.m_280262_();
    }

    /** Gradient fill running between two colors along the x axis. */
    static void horizontalGradient(GuiGraphics g, int x0, int y0, int x1, int y1, int left, int right) {
        // Only adds vertices to the buffer; nothing here submits them.
        VertexConsumer buffer = g.m_280091_().m_6299_(RenderType.m_285907_());
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        buffer.m_252986_(pose, x0, y0, 0).m_193479_(left).m_5752_();
        buffer.m_252986_(pose, x0, y1, 0).m_193479_(left).m_5752_();
        buffer.m_252986_(pose, x1, y1, 0).m_193479_(right).m_5752_();
        buffer.m_252986_(pose, x1, y0, 0).m_193479_(right).m_5752_();
    }

    public static int argb(float alpha, int rgb) {
        // Alpha is clamped into 0 to 255 and the rgb's top byte is dropped. argb(0.5f, 0xFFFFFF)
        // gives 0x7FFFFFFF.
        int a = Mth.m_14045_((int) (alpha * 255), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
