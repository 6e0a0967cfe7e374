/*
 * Draws the story's fullscreen client overlays: a timed broadcast, a night camera feed, the closet
 * view, a jumpscare, an incoming-broadcast screen, a hide countdown, and the objective and player
 * captions. Most draw methods add the partial tick to ClientStory.modeTicks to get a smooth time t
 * in ticks, then derive fades, layout and animation from t and from shared ClientStory state such
 * as timerTicks, panel and mode. The panels reuse the same helpers for colour bars, stripes, grain
 * and scanlines. Text goes through box and boxedLines, which back each line with a translucent
 * dark box. Blinking and flicker check calm(), so the reduce-flashing setting steadies them.
 */
package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.client.ClientWorldInfo;
import com.quanevio.mulberry_county.client.render.ApparitionTextures;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Fullscreen story overlays: the broadcast, the live TV feed, the closet
 * view, the jumpscare, the incoming broadcast, the hide warning, and the
 * boxed objective and caption text.
 */
@OnlyIn(Dist.CLIENT)
public final class CountyOverlay {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private CountyOverlay() {
    }

    /**
     * One unseeded generator serves grain, jitter and flicker, so these patterns change on every
     * frame and every call.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    public static final ResourceLocation BROADCAST_PHOTO =
            MulberryCounty.id("textures/gui/broadcast_photo.png");

    /**
     * The seven subtitle lines use keys line0 to line6. They begin at tick 40, and each gets 58
     * ticks, so the last one runs from tick 388 to tick 446.
     */
    public static final int SUBTITLES = 7;
    public static final int SUBTITLE_START = 40;
    public static final int SUBTITLE_TICKS = 58;
    public static final float BELOW_OBJECTIVE = 42.0F;

    // --- broadcast: a timed channel feed with subtitles -----------------------------------------

    public static void drawBroadcast(GuiGraphics g, Font font, int width, int height, float partialTick) {
        float t = ClientStory.modeTicks + partialTick;
        // The total is clamped to at least 1. Alpha is the lower of two ramps: a 10-tick fade-in
        // and a fade-out over the last 15 ticks. With a total of 400, t=5 gives 0.5 and t=392
        // gives 8/15, about 0.53.
        float total = Math.max(1, ClientStory.timerTicks);
        float alpha = Math.min(Mth.m_14036_(t / 10F, 0F, 1F), Mth.m_14036_((total - t) / 15F, 0F, 1F));
        // Past the end of the timer, alpha is clamped to 0, and the whole overlay is skipped.
        if (alpha <= 0.01F) {
            return;
        }

        // Backdrop so the captions are readable whatever is behind.
        g.m_280509_(0, 0, width, height, PanelRenderer.argb(alpha, 0x000000));

        // The channel lands after ~3 seconds of colour bars.
        int ph = (int) (height * 0.72F);
        // The panel is 4:3 at 72% of the screen height, narrowed to leave 10 px on each side. At a
        // height of 240, ph is 172 and pw is at most 229.
        int pw = Math.min(width - 20, ph * 4 / 3);
        int px = (width - pw) / 2;
        int py = (int) (height * 0.06F);

        // The first 60 ticks (3 seconds at 20 ticks a second) show colour bars. After that come
        // the stripes and the photo.
        if (t < 60F) {
            colourBars(g, px, py, pw, ph, alpha);
        } else {
            stripes(g, px, py, pw, ph, t, alpha);
            // The photo fills 86% of the panel height with the 180:256 aspect of its source
            // region. It sits on the panel's bottom edge, pw/12 in from the right.
            int imgH = (int) (ph * 0.86F);
            int imgW = imgH * 180 / 256;
            RenderSystem.enableBlend();
            // The flicker value lies between 0 and 1, so the photo's opacity factor stays between
            // 0.85 and 1. The tint is reset afterwards so later draws are not dimmed.
            g.m_280246_(1F, 1F, 1F, alpha * (0.85F + 0.15F * flicker(t)));
            g.m_280411_(BROADCAST_PHOTO, px + pw - imgW - pw / 12, py + ph - imgH, imgW, imgH,
                    0, 0, 180, 256, 180, 256);
            g.m_280246_(1F, 1F, 1F, 1F);
            RenderSystem.disableBlend();

            // Title and county caption, scaled to fit the left part of the panel.
            float cx = px + pw * 0.36F;
            // The text centre sits 36% of the way across the panel. Room is twice the distance
            // from that centre to the panel's left edge, less a 6 px margin, so centred text fits
            // the left part. The max(1, ...) keeps an empty title from dividing by zero.
            float room = (pw * 0.36F - 6) * 2;
            Component title = Component.m_237115_("broadcast.mulberry_county.title");
            // The title alternates between two reds every 10 ticks, or stays bright when calm.
            boolean blink = calm() || ((int) (t / 10F)) % 2 == 0;
            float s = Math.min(1.6F, room / Math.max(1, font.m_92852_(title)));
            StoryOverlay.drawCentered(g, font, title, cx, py + ph * 0.12F, s,
                    blink ? 0xFF2020 : 0xB01010, alpha, true);
            Component county = Component.m_237115_("broadcast.mulberry_county.county");
            float cs = Math.min(1.0F, room / Math.max(1, font.m_92852_(county)));
            StoryOverlay.drawCentered(g, font, county, cx, py + ph * 0.24F, cs, 0xE8E8E8,
                    alpha, true);
        }

        // Grain and scanlines cover the panel in both the colour-bar and the photo phase.
        noise(g, px, py, pw, ph, alpha * 0.55F, t);
        scanlines(g, px, py, pw, ph, alpha);

        // Subtitles: each line typed out, centred under the panel.
        int index = (int) ((t - SUBTITLE_START) / (float) SUBTITLE_TICKS);
        // Casting to int truncates toward zero, so for t below 40 the index would still be 0. The
        // explicit start check keeps line0 from appearing early.
        if (t >= SUBTITLE_START && index < SUBTITLES) {
            // Example: at t=150 the index is 110/58, truncated to 1, and local is 52. At 2.2
            // characters per tick, up to 114 characters of line1 show.
            float local = t - SUBTITLE_START - index * SUBTITLE_TICKS;
            Component line = Component.m_237115_("broadcast.mulberry_county.line" + index);
            int shown = (int) Math.min(line.getString().length(), local * 2.2F);
            // Only the plain string is typed out, so any styling in the translation is dropped.
            Component typed = Component.m_237113_(line.getString().substring(0, shown));
            boxedLines(g, font, typed, width / 2F, height * 0.84F, (int) (width * 0.7F), 0xFFFFFF, alpha);
        }
    }

    /**
     * When calm, a constant is returned. Otherwise a sine of t is used, and on about 10% of calls
     * the sine term is zeroed, which drops the result to the 0.5 midpoint.
     */
    private static float flicker(float t) {
        if (calm()) {
            return 0.85F;
        }
        return 0.5F + 0.5F * (float) Math.sin(t * 1.7F) * (RANDOM.m_188501_() < 0.1F ? 0F : 1F);
    }

    /**
     * True when the reduce-flashing accessibility setting is on; blinking and
     * flickering effects then hold steady or are toned down.
     */
    static boolean calm() {
        return ClientWorldInfo.reduceFlashing();
    }

    // --- tv_live: a night-time camera feed ------------------------------------------------------

    /**
     * A live camera feed at night: a tree line, a road with fence posts, and
     * a figure walking toward the camera, growing until the feed breaks up
     * into static.
     */
    public static void drawTvLive(GuiGraphics g, Font font, int width, int height, float partialTick) {
        float t = ClientStory.modeTicks + partialTick;
        float total = Math.max(1, ClientStory.timerTicks);
        // p is the feed's progress from 0 to 1 over the timer. The feed fades in over 6 ticks and
        // has no fade-out, so it ends under static instead.
        float p = Mth.m_14036_(t / total, 0F, 1F);
        float alpha = Mth.m_14036_(t / 6F, 0F, 1F);
        g.m_280509_(0, 0, width, height, PanelRenderer.argb(alpha, 0x000000));

        // The panel is a 4:3 area at 86% of the screen height, centred both ways. The horizon lies
        // 42% of the way down it.
        int ph = (int) (height * 0.86F);
        int pw = Math.min(width - 16, ph * 4 / 3);
        int px = (width - pw) / 2;
        int py = (height - ph) / 2;
        int horizon = py + (int) (ph * 0.42F);

        // Night sky above the horizon.
        g.m_280024_(px, py, px + pw, horizon, PanelRenderer.argb(alpha, 0x08100A), PanelRenderer.argb(alpha, 0x1B2B1F));
        // A ragged tree line along the horizon, from a fixed seed so it stays put.
        RandomSource trees = RandomSource.m_216335_(1234L);
        // Starting 6 px left of the panel lets the first tree overlap the edge. The x0 and x1
        // clamps trim each row to the panel.
        int col = px - 6;
        int treeColour = PanelRenderer.argb(alpha, 0x050906);
        g.m_280509_(px, horizon - 4, px + pw, horizon + 2, treeColour);
        while (col < px + pw) {
            // Each tree is 8 to 17 px wide and at least ph/14 tall. Rows two pixels high widen
            // with depth, so each tree tapers to a point at the top. Every third row pair gets an
            // extra pixel for a ragged outline.
            int w = 8 + trees.m_188503_(10);
            int h = ph / 14 + trees.m_188503_(Math.max(1, ph / 6));
            int cx = col + w / 2;
            for (int row = 0; row < h; row += 2) {
                float k = (float) row / h;
                int half = Math.max(1, (int) (k * w / 2F) + (row / 2 % 3 == 0 ? 1 : 0));
                int y = horizon - h + row;
                int x0 = Math.max(px, cx - half);
                int x1 = Math.min(px + pw, cx + half);
                if (x1 > x0) {
                    g.m_280509_(x0, y, x1, y + 2, treeColour);
                }
            }
            // The step forward is smaller than the tree's width, so neighbouring trees overlap
            // into one unbroken line.
            col += w / 2 + 1 + trees.m_188503_(Math.max(1, w / 2));
        }
        g.m_280024_(px, horizon, px + pw, py + ph, PanelRenderer.argb(alpha, 0x1E3123), PanelRenderer.argb(alpha, 0x34503A));

        // A road narrowing toward the horizon.
        int cx = px + pw / 2;
        for (int y = horizon; y < py + ph; y += 2) {
            float k = (float) (y - horizon) / Math.max(1, py + ph - horizon);
            // The road's half-width grows from 3 px at the horizon to 3 + 0.12·pw at the panel
            // bottom.
            int half = (int) (3F + k * pw * 0.12F);
            g.m_280509_(cx - half, y, cx + half, y + 2, PanelRenderer.argb(alpha, 0x4A5E48));
        }
        // Fence posts along both sides.
        for (int i = 0; i < 9; i++) {
            // Nine posts span 4% to 29% of the panel width on the left. They rise from 6% to 4.2%
            // of ph below the horizon, so the farther posts sit nearer the horizon.
            float k = i / 8F;
            int fx = px + (int) (pw * (0.04F + k * 0.25F));
            int fy = horizon + (int) (ph * 0.06F * (1F - k * 0.3F));
            int fh = (int) (ph * 0.05F);
            g.m_280509_(fx, fy - fh, fx + 2, fy, PanelRenderer.argb(alpha, 0x0E1710));
            // Each right-hand post mirrors a left-hand one across the panel's centre. The -2
            // accounts for the post's 2 px width.
            int gx = px + pw - (fx - px) - 2;
            g.m_280509_(gx, fy - fh, gx + 2, fy, PanelRenderer.argb(alpha, 0x0E1710));
        }

        // The figure walks toward the camera, growing large, clipped to the panel.
        g.m_280262_();
        // With no panel apparition set, TALL_UNKNOWN is used.
        Apparition figure = ClientStory.panel == Apparition.NONE ? Apparition.TALL_UNKNOWN : ClientStory.panel;
        // Squaring p makes the approach speed up. At p=0.5, walk is 0.25. The figure's height runs
        // from 0.16·ph to 2.2·ph, and its feet move from just below the horizon to 1.75·ph below
        // the panel top, so late in the feed it overflows the panel.
        float walk = p * p;
        int fh = (int) Mth.m_14179_(walk, ph * 0.16F, ph * 2.2F);
        int fw = (int) (fh * figure.aspect());
        int feet = (int) Mth.m_14179_(walk, horizon + ph * 0.02F, py + ph * 1.75F);
        // The sway amplitude grows with the walk, from 1 px to 8 px.
        int sway = (int) (Math.sin(t * 0.35F) * Mth.m_14179_(walk, 1F, 8F));
        ApparitionTextures.ensure(figure.texture());
        RenderSystem.enableBlend();
        // The clip region is set to the panel around the figure alone, so the oversized figure
        // cannot spill onto the backdrop. It is closed again before the railing is drawn.
        g.m_280588_(px, py, px + pw, py + ph);
        // The figure is drawn in a greenish tint to match the feed's colours.
        g.m_280246_(0.55F, 0.78F, 0.6F, alpha);
        g.m_280411_(figure.texture(), cx - fw / 2 + sway, feet - fh, fw, fh, 0, 0, 1024, 1024, 1024, 1024);
        g.m_280246_(1F, 1F, 1F, 1F);
        g.m_280618_();
        RenderSystem.disableBlend();

        // A foreground railing, then the camera labels; the feed gives out to
        // static near the end.
        int rail = py + (int) (ph * 0.86F);
        // The railing spans the panel 86% of the way down. Eleven 4 px uprights (i = 0 to 10) run
        // from it to the bottom, with the last on the right edge.
        g.m_280509_(px, rail, px + pw, rail + Math.max(3, ph / 40), PanelRenderer.argb(alpha, 0x0A0F0B));
        for (int i = 0; i <= 10; i++) {
            int rx = px + (int) (pw * i / 10F);
            g.m_280509_(rx - 2, rail, rx + 2, py + ph, PanelRenderer.argb(alpha, 0x0A0F0B));
        }
        noise(g, px, py, pw, ph, alpha * (calm() ? 0.18F : 0.4F), t);
        scanlines(g, px, py, pw, ph, alpha);
        // The recording dot blinks every 12 ticks, or stays on when calm.
        boolean dot = calm() || ((int) (t / 12F)) % 2 == 0;
        int tx = px + 8;
        int ty = py + 8;
        if (dot) {
            g.m_280509_(tx, ty + 1, tx + 6, ty + 7, PanelRenderer.argb(alpha, 0xE01818));
        }
        g.m_280614_(font, Component.m_237115_("gui.mulberry_county.tv_live"), tx + 10, ty, PanelRenderer.argb(alpha, 0xF0F0F0), true);
        Component cam = Component.m_237115_("gui.mulberry_county.tv_cam");
        g.m_280614_(font, cam, px + pw - 8 - font.m_92852_(cam), ty, PanelRenderer.argb(alpha, 0xF0F0F0), true);
        // Ticks are turned into whole seconds after 3 AM. At t=1300, that is 65 seconds, shown as
        // "03:01:05 AM". Minutes are not wrapped at 60.
        Component clock = Component.m_237113_(String.format("03:%02d:%02d AM", (int) (t / 20F) / 60, (int) (t / 20F) % 60));
        g.m_280614_(font, clock, px + pw - 8 - font.m_92852_(clock), py + ph - 14, PanelRenderer.argb(alpha, 0xF0F0F0), true);
        // Over the last 10% of progress, a second noise layer ramps up from zero. At p=0.95, k is
        // 0.5, giving 0.425, or 0.2 when calm.
        if (p > 0.9F) {
            float k = (p - 0.9F) / 0.1F;
            noise(g, px, py, pw, ph, k * (calm() ? 0.4F : 0.85F), t);
        }
    }

    private static void colourBars(GuiGraphics g, int x, int y, int w, int h, float alpha) {
        int[] colours = {0xC0C0C0, 0xC0C000, 0x00C0C0, 0x00C000, 0xC000C0, 0xC00000, 0x0000C0};
        // Integer division leaves a remainder, which the last bar absorbs by running to x+w. With
        // w=229, bw is 32, and the seventh bar spans 192 to 229. A dark strip fills the bottom
        // quarter.
        int bw = w / colours.length;
        for (int i = 0; i < colours.length; i++) {
            g.m_280509_(x + i * bw, y, i == colours.length - 1 ? x + w : x + (i + 1) * bw, y + h * 3 / 4,
                    PanelRenderer.argb(alpha, colours[i]));
        }
        g.m_280509_(x, y + h * 3 / 4, x + w, y + h, PanelRenderer.argb(alpha, 0x101010));
    }

    private static void stripes(GuiGraphics g, int x, int y, int w, int h, float t, float alpha) {
        g.m_280509_(x, y, x + w, y + h, PanelRenderer.argb(alpha, 0x2A2A2A));
        int band = Math.max(6, w / 14);
        for (int row = 0; row < h; row += 2) {
            // Shifting each 2 px row by its own offset slants the bands at 45 degrees. Columns
            // start at -h so the most-shifted rows still cover the left edge.
            int shift = row;
            for (int col = -h; col < w; col += band * 2) {
                int a0 = Math.max(x, x + col + shift);
                int a1 = Math.min(x + w, x + col + shift + band);
                if (a1 > a0) {
                    g.m_280509_(a0, y + row, a1, y + row + 2, PanelRenderer.argb(alpha * 0.8F, 0x8E8E92));
                }
            }
        }
    }

    /** Film grain plus a rolling brightness band. */
    private static void noise(GuiGraphics g, int x, int y, int w, int h, float alpha, float t) {
        var consumer = g.m_280091_().m_6299_(RenderType.m_285907_());
        // The grain is one 2×2 grey speck per 60 px² of area, each with a random shade and
        // opacity. A 229×172 panel gets 656 specks, pushed straight into one vertex buffer as
        // quads.
        int count = (w * h) / 60;
        for (int i = 0; i < count; i++) {
            int px = x + RANDOM.m_188503_(Math.max(1, w));
            int py = y + RANDOM.m_188503_(Math.max(1, h));
            int v = RANDOM.m_188503_(256);
            int c = PanelRenderer.argb(alpha * (0.25F + RANDOM.m_188501_() * 0.5F), (v << 16) | (v << 8) | v);
            var pose = g.m_280168_().m_85850_().m_252922_();
            consumer.m_252986_(pose, px, py, 0).m_193479_(c).m_5752_();
            consumer.m_252986_(pose, px, py + 2, 0).m_193479_(c).m_5752_();
            consumer.m_252986_(pose, px + 2, py + 2, 0).m_193479_(c).m_5752_();
            consumer.m_252986_(pose, px + 2, py, 0).m_193479_(c).m_5752_();
        }
        // A slow bright band sweeping down.
        int roll = y + (int) (t * 3F % Math.max(1, h));
        var pose = g.m_280168_().m_85850_().m_252922_();
        consumer.m_252986_(pose, x, roll, 0).m_193479_(PanelRenderer.argb(alpha * 0.25F, 0xFFFFFF)).m_5752_();
        consumer.m_252986_(pose, x, roll + 6, 0).m_193479_(PanelRenderer.argb(0F, 0xFFFFFF)).m_5752_();
        consumer.m_252986_(pose, x + w, roll + 6, 0).m_193479_(PanelRenderer.argb(0F, 0xFFFFFF)).m_5752_();
        consumer.m_252986_(pose, x + w, roll, 0).m_193479_(PanelRenderer.argb(alpha * 0.25F, 0xFFFFFF)).m_5752_();
        g.m_280262_();
    }

    private static void scanlines(GuiGraphics g, int x, int y, int w, int h, float alpha) {
        // Every third row gets a 1 px dark line at a quarter of the alpha.
        for (int row = y; row < y + h; row += 3) {
            g.m_280509_(x, row, x + w, row + 1, PanelRenderer.argb(alpha * 0.25F, 0x000000));
        }
    }

    // --- closet: the view through the doors -----------------------------------------------------

    /**
     * Looking out through louvred closet doors: slats with a dark centre seam,
     * letterbox bars and dark side panels. The slats are a little more
     * see-through in CLOSET_MINIGAME; in CLOSET_HIDDEN a hint to leave shows
     * after a moment.
     */
    public static void drawCloset(GuiGraphics g, Font font, int width, int height, float partialTick) {
        float t = ClientStory.modeTicks + partialTick;
        // The view fades in over 8 ticks. Side panels take 16% of the width, and each letterbox
        // bar takes 10% of the height. The wood is slightly more see-through in CLOSET_MINIGAME
        // (0.84 against 0.94).
        float alpha = Mth.m_14036_(t / 8F, 0F, 1F);
        int side = (int) (width * 0.16F);
        int top = (int) (height * 0.10F);
        float wood = alpha * (ClientStory.mode == ClientMode.CLOSET_MINIGAME ? 0.84F : 0.94F);
        // Slat size follows the screen height so it reads at any GUI scale.
        int pitch = Math.max(10, height / 22);
        // At a height of 240, pitch is 10 and gap is 2, so 8 px slats leave 2 px openings. Each
        // slat's end is clamped so it never runs into the bottom bar.
        int gap = Math.max(2, pitch / 4);
        for (int y = top; y < height - top; y += pitch) {
            int slatEnd = Math.min(height - top, y + pitch - gap);
            g.m_280024_(side, y, width - side, slatEnd,
                    PanelRenderer.argb(wood, 0x0B0806), PanelRenderer.argb(wood, 0x2A1E15));
        }
        g.m_280262_();
        // The seam between the doors, and letterbox bars top and bottom.
        g.m_280509_(width / 2 - 2, top, width / 2 + 2, height - top, PanelRenderer.argb(alpha, 0x050403));
        g.m_280509_(0, 0, width, top, PanelRenderer.argb(alpha, 0x050403));
        g.m_280509_(0, height - top, width, height, PanelRenderer.argb(alpha, 0x050403));
        // Dark side panels either side of the doors.
        g.m_280509_(0, top, side, height - top, PanelRenderer.argb(alpha, 0x0A0705));
        g.m_280509_(width - side, top, width, height - top, PanelRenderer.argb(alpha, 0x0A0705));
        noise(g, 0, 0, width, height, alpha * 0.25F, t);
        if (RANDOM.m_188501_() < 0.08F) {
            int gy = RANDOM.m_188503_(Math.max(1, height));
            g.m_280509_(0, gy, width, gy + 1 + RANDOM.m_188503_(3), PanelRenderer.argb(alpha * 0.35F, 0xD0D0D0));
        }
        // The leave hint appears only in CLOSET_HIDDEN, and only after 30 ticks.
        if (ClientStory.mode == ClientMode.CLOSET_HIDDEN && t > 30F) {
            Component hint = Component.m_237115_("gui.mulberry_county.closet_leave");
            StoryOverlay.drawCentered(g, font, hint, width / 2F, height - top + 6F, 0.9F, 0x9A9A9A, alpha * 0.8F, false);
        }
    }

    /**
     * The jumpscare: a pale flash fading to red, the apparition's face shaking
     * full-screen, then a fade out under static.
     */
    public static void drawJumpscare(GuiGraphics g, int width, int height, float partialTick) {
        float t = ClientStory.modeTicks + partialTick;
        // With no panel apparition set, CLOSET_BURST is used.
        Apparition face = ClientStory.panel == Apparition.NONE ? Apparition.CLOSET_BURST : ClientStory.panel;
        // Alpha stays at 1 until tick 18, then falls to 0 by tick 30, after which nothing is
        // drawn.
        float alpha = 1F - Mth.m_14036_((t - 18F) / 12F, 0F, 1F);
        if (alpha <= 0.01F) {
            return;
        }
        // Over the first 8 ticks, the flash lerps each channel of the backdrop from the pale end
        // to the dark-red end. When calm, the flash is 0, so the backdrop starts dark red.
        float flash = calm() ? 0F : (1F - Mth.m_14036_(t / 8F, 0F, 1F));
        int r = (int) Mth.m_14179_(flash, 0x5A, 0xD8);
        int gb = (int) Mth.m_14179_(flash, 0x2E, 0xD0);
        g.m_280509_(0, 0, width, height, PanelRenderer.argb(alpha * 0.92F, (r << 16) | (gb << 8) | gb));
        // The face grows 5% per tick for six ticks, up to 1.3×. It is sized from 105% of the
        // screen height and shifted down 10%. Each frame it jitters by −6 to 6 px horizontally and
        // −4 to 4 px vertically.
        float grow = 1F + Math.min(t, 6F) * 0.05F;
        int h = (int) (height * 1.05F * grow);
        int w = (int) (h * face.aspect());
        int x = (width - w) / 2 + RANDOM.m_188503_(13) - 6;
        int y = (height - h) / 2 + RANDOM.m_188503_(9) - 4 + (int) (height * 0.10F);
        ApparitionTextures.ensure(face.texture());
        RenderSystem.enableBlend();
        g.m_280246_(1F, 0.85F, 0.85F, alpha);
        g.m_280411_(face.texture(), x, y, w, h, 0, 0, 1024, 1024, 1024, 1024);
        g.m_280246_(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
        noise(g, 0, 0, width, height, alpha * 0.5F, t);
    }

    // --- incoming broadcast ---------------------------------------------------------------------

    /**
     * The incoming broadcast: a pulsing red screen with a face staring out of
     * it under static and scanlines, and a large blinking title.
     */
    public static void drawIncomingBroadcast(GuiGraphics g, Font font, int width, int height, float partialTick) {
        float t = ClientStory.modeTicks + partialTick;
        boolean calm = calm();
        // Unless calm, about 12% of frames dim the red layer to 0.75.
        float flick = calm || RANDOM.m_188501_() >= 0.12F ? 1F : 0.75F;
        g.m_280509_(0, 0, width, height, PanelRenderer.argb(1F, 0x000000));
        // The red channel swings 24 either side of 0x70 on a sine of t, then is shifted into the
        // red byte. When calm, it stays at 0x70.
        g.m_280509_(0, 0, width, height, PanelRenderer.argb(flick, (int) (0x70 + (calm ? 0 : 24 * Math.sin(t * 0.9F))) << 16));

        Apparition face = Apparition.UNKNOWN_FRONT;
        int h = (int) (height * 1.10F);
        int w = (int) (h * face.aspect());
        // The face jitters by −2 to 2 px horizontally and −1 to 1 px vertically each frame.
        int x = (width - w) / 2 + RANDOM.m_188503_(5) - 2;
        int y = (int) (height * 0.12F) + RANDOM.m_188503_(3) - 1;
        ApparitionTextures.ensure(face.texture());
        RenderSystem.enableBlend();
        g.m_280246_(1F, 0.35F, 0.35F, 1F);
        g.m_280411_(face.texture(), x, y, w, h, 0, 0, 1024, 1024, 1024, 1024);
        g.m_280246_(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
        noise(g, 0, 0, width, height, 0.45F, t);
        scanlines(g, 0, 0, width, height, 1F);
        // When calm, blink is always false, so the title stays red.
        boolean blink = !calm && ((int) (t / 8F)) % 2 == 0;
        Component title = Component.m_237115_("gui.mulberry_county.incoming_broadcast");
        // The title is scaled to 90% of the screen width, at most 3×.
        float s = Math.min(3.0F, width * 0.9F / Math.max(1, font.m_92852_(title)));
        StoryOverlay.drawCentered(g, font, title, width / 2F, height * 0.06F, s,
                blink ? 0xFFFFFF : 0xFF3030, 1F, true);
    }

    // --- hide: countdown warning ----------------------------------------------------------------

    public static void drawHide(GuiGraphics g, Font font, int width, int height, float partialTick) {
        float t = ClientStory.modeTicks + partialTick;
        // The remaining ticks are clamped at zero so the countdown never goes negative. The
        // seconds shown are derived from left/20.
        float left = Math.max(0F, ClientStory.timerTicks - t);
        float pulse = 0.5F + 0.5F * (float) Math.sin(t * 0.5F);
        // Each edge gradient is at least 30 px or a fifth of the width. Its opacity at the outer
        // edge pulses between 0.3 and 0.6, fading to clear toward the centre.
        int edge = Math.max(30, width / 5);
        PanelRenderer.horizontalGradient(g, 0, 0, edge, height,
                PanelRenderer.argb(0.3F + 0.3F * pulse, 0x6A0000), PanelRenderer.argb(0F, 0x6A0000));
        PanelRenderer.horizontalGradient(g, width - edge, 0, width, height,
                PanelRenderer.argb(0F, 0x6A0000), PanelRenderer.argb(0.3F + 0.3F * pulse, 0x6A0000));

        // Jittering warning, the countdown in seconds, and the hint.
        g.m_280262_();
        // The warning text jitters horizontally by up to ±1.5 px each frame.
        float jx = (RANDOM.m_188501_() - 0.5F) * 3F;
        StoryOverlay.drawCentered(g, font, Component.m_237115_("gui.mulberry_county.hide"),
                width / 2F + jx, height * 0.22F, 4.0F, 0xE01818, 1F, true);
        StoryOverlay.drawCentered(g, font, Component.m_237113_(String.valueOf(Mth.m_14167_(left / 20F))),
                width / 2F, height * 0.22F + 44F, 2.5F, 0xF2F2F2, 1F, true);
        StoryOverlay.drawCentered(g, font, Component.m_237115_("gui.mulberry_county.hide_hint"),
                width / 2F, height * 0.22F + 74F, 1.0F, 0xB0B0B0, 1F, true);
    }

    // --- objective: the chyron ------------------------------------------------------------------

    public static boolean objectiveShown() {
        // This uses the same conditions as the branches in drawObjective: a current objective, or
        // a previous one still before its end tick.
        return ClientStory.objective != null
                || (ClientStory.previousObjective != null && ClientStory.clientTicks < ClientStory.previousObjectiveEnd);
    }

    public static void drawObjective(GuiGraphics g, Font font, int width, float partialTick) {
        Component objective = ClientStory.objective;
        float alpha;
        float typed;
        if (objective != null) {
            // A new objective fades in over 10 ticks and types out at 1.5 characters per tick, so
            // at an age of 20 ticks, 30 characters show.
            float age = ClientStory.clientTicks - ClientStory.objectiveStart + partialTick;
            alpha = Mth.m_14036_(age / 10F, 0F, 1F);
            typed = age * 1.5F;
        } else if (ClientStory.previousObjective != null && ClientStory.clientTicks < ClientStory.previousObjectiveEnd) {
            objective = ClientStory.previousObjective;
            // A previous objective is shown in full and fades out over its last 20 ticks before
            // previousObjectiveEnd.
            alpha = Mth.m_14036_((ClientStory.previousObjectiveEnd - ClientStory.clientTicks - partialTick) / 20F, 0F, 1F);
            typed = Float.MAX_VALUE;
        } else {
            return;
        }
        Component label = Component.m_237115_("gui.mulberry_county.objective").m_130938_(s -> s.m_131155_(true).m_131136_(true));
        float cx = width / 2F;
        // The label box sits at y=8, and the objective's box sits below it at y=22, scaled 1.15.
        box(g, font, label.m_7532_(), cx, 8F, 1.0F, 0xFFFFFF, alpha);
        String full = objective.getString();
        String shown = full.substring(0, (int) Math.min(full.length(), typed));
        box(g, font, Component.m_237113_(shown).m_7532_(), cx, 22F, 1.15F, 0xFFFFFF, alpha);
    }

    // --- you: a typed caption addressed to the player -------------------------------------------

    public static void drawYou(GuiGraphics g, Font font, Component line, int width, int height, float age, int duration) {
        // The caption fades in over 6 ticks and out over the last 15 of its duration. It types out
        // at 1.8 characters per tick, sits at 70% of the height, and wraps to half the width.
        float alpha = Math.min(Mth.m_14036_(age / 6F, 0F, 1F), Mth.m_14036_((duration - age) / 15F, 0F, 1F));
        if (alpha <= 0.03F) {
            return;
        }
        Component label = Component.m_237115_("gui.mulberry_county.you").m_130938_(s -> s.m_131155_(true).m_131136_(true));
        float y = height * 0.7F;
        box(g, font, label.m_7532_(), width / 2F, y, 1.0F, 0xFFFFFF, alpha);
        String full = line.getString();
        String shown = full.substring(0, (int) Math.min(full.length(), age * 1.8F));
        boxedLines(g, font, Component.m_237113_(shown), width / 2F, y + 15F, (int) (width * 0.5F), 0xFFFFFF, alpha);
    }

    // --- shared text-in-box helpers -------------------------------------------------------------

    private static void boxedLines(GuiGraphics g, Font font, Component text, float cx, float y,
                                   int maxWidth, int rgb, float alpha) {
        // The text is wrapped to maxWidth, and each wrapped line gets its own box, 13 px below the
        // previous one.
        for (FormattedCharSequence sequence : font.m_92923_(text, maxWidth)) {
            box(g, font, sequence, cx, y, 1.0F, rgb, alpha);
            // Font line height plus spacing.
            y += 9 + 4;
        }
    }

    private static void box(GuiGraphics g, Font font, FormattedCharSequence text, float cx, float y,
                            float scale, int rgb, float alpha) {
        // The box pads the scaled text by 4 px on each side, 2 px above and 1 px below. At scale
        // 1.15, h is 10. The box's opacity is 85% of the text alpha.
        int w = (int) (font.m_92724_(text) * scale);
        // Font line height, scaled.
        int h = (int) (9.0F * scale);
        int x0 = (int) (cx - w / 2F) - 4;
        g.m_280509_(x0, (int) y - 2, x0 + w + 8, (int) y + h + 1, PanelRenderer.argb(alpha * 0.85F, 0x000000));
        StoryOverlay.drawCentered(g, font, text, cx, y, scale, rgb, alpha, false);
    }
}
