/*
 * Draws the story HUD each frame, choosing what to show from the shared ClientStory mode: the
 * closet view, one mode panel and the objective go in a raised layer, then the per-mode prompt,
 * subtitles, the story line and the notice. The line and notice are timed from ClientStory's tick
 * counters, and the overlay itself clears them once they expire. Every text element goes through
 * drawCentered, which fades, scales and centres it on a point.
 */
package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.client.ClientSubtitles;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.TextStyle;
import com.quanevio.mulberry_county.story.encounter.OutsideHouse;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The story HUD, drawn bottom-up each frame: the closet view, the mode panels (broadcast,
 * jumpscare, incoming broadcast, TV, or the regular panel), the objective line, the mode
 * prompts, then subtitles, the current line and the small notice on top.
 */
@OnlyIn(Dist.CLIENT)
public final class StoryOverlay implements IGuiOverlay {
    public static final StoryOverlay INSTANCE = new StoryOverlay();
    /**
     * Shared by the run warning and the ominous line, which draw fresh random jitter or flicker
     * every frame.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private StoryOverlay() {}

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // With the HUD hidden (F1), draw nothing unless a story mode is active.
        if (mc.f_91066_.f_92062_ && ClientStory.mode == ClientMode.NONE) return;

        ClientMode mode = ClientStory.mode;

        // Everything up to the matching pop is shifted 400 units in depth, so the closet view,
        // panels and objective sit above other HUD layers.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
        // The closet view goes first, under the mode panels.
        if (mode == ClientMode.CLOSET_HIDDEN || mode == ClientMode.CLOSET_MINIGAME) {
            CountyOverlay.drawCloset(g, mc.f_91062_, width, height, partialTick);
        }
        if (mode == ClientMode.BROADCAST) {
            CountyOverlay.drawBroadcast(g, mc.f_91062_, width, height, partialTick);
        } else if (mode == ClientMode.JUMPSCARE) {
            CountyOverlay.drawJumpscare(g, width, height, partialTick);
        } else if (mode == ClientMode.INCOMING_BROADCAST) {
            CountyOverlay.drawIncomingBroadcast(g, mc.f_91062_, width, height, partialTick);
        } else if (mode == ClientMode.TV_LIVE) {
            CountyOverlay.drawTvLive(g, mc.f_91062_, width, height, partialTick);
        } else if (!(mc.f_91080_ instanceof DecisionScreen)) {
            PanelRenderer.draw(g, width, height, partialTick, false);
        }

        // The objective is skipped in these nine modes; every other mode, NONE included, shows it.
        if (mode != ClientMode.BROADCAST && mode != ClientMode.CLOSET_MINIGAME
                && mode != ClientMode.JUMPSCARE
                && mode != ClientMode.INCOMING_BROADCAST && mode != ClientMode.HIDE_COUNTDOWN
                && mode != ClientMode.MAZE && mode != ClientMode.MAZE_SEEKING
                && mode != ClientMode.MAZE_ROOM && mode != ClientMode.TV_LIVE) {
            CountyOverlay.drawObjective(g, mc.f_91062_, width, partialTick);
        }
        g.m_280168_().m_85849_();

        // Mode prompts are drawn outside the raised layer above.
        if (ClientStory.mode == ClientMode.RUN) {
            drawRunWarning(g, mc.f_91062_, width, height, partialTick);
        } else if (ClientStory.mode == ClientMode.OUTSIDE_HOUSE) {
            drawOutsideHouse(g, mc.f_91062_, width, height, partialTick);
        } else if (ClientStory.mode == ClientMode.MAZE_SEEKING) {
            drawMazeTimer(g, mc.f_91062_, width, height, partialTick);
        } else if (ClientStory.mode == ClientMode.HIDE_COUNTDOWN) {
            CountyOverlay.drawHide(g, mc.f_91062_, width, height, partialTick);
        }

        // No subtitles during the incoming broadcast or the jumpscare.
        if (mode != ClientMode.INCOMING_BROADCAST && mode != ClientMode.JUMPSCARE) {
            ClientSubtitles.draw(g, mc.f_91062_, width, height, partialTick);
        }
        // The line and the notice always draw last, and each one also clears its own ClientStory
        // field once it expires.
        drawLine(g, mc.f_91062_, width, height, partialTick);
        drawNotice(g, mc.f_91062_, width, partialTick);
    }

    /**
     * The block count shown outside the house, scaled from the decision timer: 500 blocks with
     * 600 ticks remaining, down to 0, clamped to 0..500.
     */
    public static int outsideHouseBlocks(float partialTick) {
        float left = ClientStory.decisionRemaining(partialTick);
        // Scales linearly with the remaining time, then rounds and clamps. For example, with half
        // of DURATION_TICKS left it gives half of START_BLOCKS, and any overshoot of the timer
        // still yields at most START_BLOCKS.
        return Mth.m_14045_(Mth.m_14167_(OutsideHouse.START_BLOCKS * left / OutsideHouse.DURATION_TICKS), 0,
                OutsideHouse.START_BLOCKS);
    }

    private static void drawOutsideHouse(GuiGraphics g, Font font, int width, int height,
                                         float partialTick) {
        Component line = Component.m_237110_("story.mulberry_county.outside_house",
            new Object[] {outsideHouseBlocks(partialTick)});
        drawCentered(g, font, line, (float) width / 2.0F, (float) height - 68.0F, 1.0F, 0xFF2A2A, 1.0F, true);
    }

    /** Remaining seconds of the decision timer, rendered as M:SS. */
    public static String mazeTimerText(float partialTick) {
        // Ticks become seconds at 20 per second. For example, 1500 ticks left gives 75 seconds,
        // shown as "1:15", and 0 shows as "0:00".
        int seconds = Mth.m_14167_(ClientStory.decisionRemaining(partialTick) / 20.0F);
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }

    private static void drawMazeTimer(GuiGraphics g, Font font, int width, int height,
                                      float partialTick) {
        Component text = Component.m_237113_(mazeTimerText(partialTick));
        // Drawn three times normal size, near the top of the screen at 8% of its height.
        drawCentered(g, font, text, (float) width / 2.0F, (float) height * 0.08F, 3.0F, 0xD01818, 1.0F, true);
    }

    private static void drawRunWarning(GuiGraphics g, Font font, int width, int height,
                                       float partialTick) {
        float clock = ClientStory.modeTicks + partialTick;
        // The pulse swings between 0 and 1 at 0.6 radians per tick, which is about one cycle every
        // 10.5 ticks.
        float pulse = 0.5F + 0.5F * (float) Math.sin(clock * 0.6F);

        // Pulsing red bands fading in from both side edges.
        int band = Math.max(30, width / 5);
        // The edge alpha runs from 0.25 to 0.5 with the pulse, and the fade colour is the same red
        // at zero alpha.
        int edgeRed = PanelRenderer.argb(0.25F + 0.25F * pulse, 0x8A0000);
        int fade = PanelRenderer.argb(0.0F, 0x8A0000);
        PanelRenderer.horizontalGradient(g, 0, 0, band, height, edgeRed, fade);
        // The right band mirrors the left one, so both fade toward the centre.
        PanelRenderer.horizontalGradient(g, width - band, 0, width, height, fade, edgeRed);

        // Flush the gradients before the text goes on top.
        g.m_280262_();

        // Occasionally flickers unless calm() is set.
        Component hide = Component.m_237115_("gui.mulberry_county.dont_hide");
        float hideScale = 2.0F;
        // On about 6% of frames the text drops to 55% alpha.
        float hideAlpha = (!CountyOverlay.calm() && RANDOM.m_188501_() < 0.06F) ? 0.55F : 1.0F;
        drawCentered(g, font, hide, (float) width / 2.0F, (float) height * 0.30F,
            hideScale, 0xF2F2F2, hideAlpha, true);

        // The RUN text shakes with the pulse, with a dim offset copy behind it.
        Component run = Component.m_237115_("gui.mulberry_county.run");
        // Scaled to fill 92% of the screen width, capped at 3.2; Math.max keeps an empty text from
        // dividing by zero. For example, a 100-pixel-wide text on a 200-wide screen gets scale
        // 1.84.
        float runScale = Math.min(3.2F, width * 0.92F / Math.max(1, font.m_92852_(run)));
        // Shake grows from 2 to 4.5 pixels with the pulse, and dx and dy each fall within plus or
        // minus that amount.
        float shake = 2.0F + 2.5F * pulse;
        float dx = (RANDOM.m_188501_() - 0.5F) * 2.0F * shake;
        float dy = (RANDOM.m_188501_() - 0.5F) * 2.0F * shake;
        // The dim, shadowless copy is offset 1.6 times further than the main text, so it trails
        // behind it.
        drawCentered(g, font, run, (float) width / 2.0F + dx * 1.6F, (float) height * 0.47F + dy * 1.6F,
            runScale, 0x5A0000, 0.45F, false);
        drawCentered(g, font, run, (float) width / 2.0F + dx, (float) height * 0.47F + dy,
            runScale, 0xFF1A1A, 1.0F, true);
    }

    private static void drawLine(GuiGraphics g, Font font, int width, int height, float partialTick) {
        if (ClientStory.line == null) return;
        // Age is in ticks since the line started, with the partial tick added for smooth fades.
        float age = (ClientStory.clientTicks - ClientStory.lineStart) + partialTick;

        int duration = ClientStory.lineDuration;
        if (age > duration) {
            // Clearing the shared field here is what removes an expired line; nothing is drawn
            // after that.
            ClientStory.line = null;
            return;
        }
        if (ClientStory.lineStyle == TextStyle.YOU) {
            CountyOverlay.drawYou(g, font, ClientStory.line, width, height, age, duration);
            return;
        }

        boolean ominous = ClientStory.lineStyle == TextStyle.OMINOUS;
        float fadeIn = ominous ? 4.0F : 12.0F;
        float fadeOut = ominous ? 16.0F : 24.0F;
        // Alpha is the lower of a fade-in ramp and a fade-out ramp. For example, a normal line
        // lasting 100 ticks is at 0.5 at age 6 (6/12), full in the middle, and back at 0.5 at age
        // 88 (12/24).
        float alpha = Math.min(Mth.m_14036_(age / fadeIn, 0.0F, 1.0F),
            Mth.m_14036_((duration - age) / fadeOut, 0.0F, 1.0F));

        if (ominous) {
            // An ominous line is sized to 90% of the screen width, capped at 3.4, and jittered up
            // to 0.8 pixels each way every frame.
            float scale = Math.min(3.4F, (width * 0.9F) / Math.max(1, font.m_92852_(ClientStory.line)));
            float dx = (RANDOM.m_188501_() - 0.5F) * 1.6F;
            float dy = (RANDOM.m_188501_() - 0.5F) * 1.6F;
            drawCentered(g, font, ClientStory.line, (float) width / 2.0F + dx,
                (float) height * 0.40F + dy, scale, 0xB30F0F, alpha, true);
        } else {
            float scale = 1.35F;
            List<FormattedCharSequence> lines = font.m_92923_(
                ClientStory.line, (int) (width * 0.80F / scale));
            float ty = (float) height * 0.64F;
            for (FormattedCharSequence seq : lines) {
                drawCentered(g, font, seq, (float) width / 2.0F, ty, scale, 0xE6E6E6, alpha, true);
                // The step includes the scale, so wrapped lines stay evenly spaced after scaling.
                ty += (font.f_92710_ + 2) * scale;
            }
        }
    }

    private static void drawNotice(GuiGraphics g, Font font, int width, float partialTick) {
        if (ClientStory.notice == null) return;
        float age = (ClientStory.clientTicks - ClientStory.noticeStart) + partialTick;
        int duration = ClientStory.noticeDuration;
        if (age > duration) {
            ClientStory.notice = null;
            return;
        }
        // Notices fade in over 15 ticks and out over their last 30 ticks.
        float alpha = Math.min(Mth.m_14036_(age / 15.0F, 0.0F, 1.0F),
            Mth.m_14036_((duration - age) / 30.0F, 0.0F, 1.0F));

        List<FormattedCharSequence> lines = font.m_92923_(
            ClientStory.notice, (int) (width * 0.90F));
        // Notices start just below the objective when it is showing, and 10 pixels from the top
        // otherwise.
        float ty = CountyOverlay.objectiveShown() ? CountyOverlay.BELOW_OBJECTIVE : 10.0F;
        for (FormattedCharSequence seq : lines) {
            drawCentered(g, font, seq, (float) width / 2.0F, ty, 1.0F, 0xB4B4B4, alpha, true);
            ty += font.f_92710_ + 2;
        }
    }

    static void drawCentered(GuiGraphics g, Font font, Component text, float cx,
                             float y, float scale, int rgb, float alpha, boolean shadow) {
        // Converts the component to a character sequence and hands it to the overload below.
        drawCentered(g, font, text.m_7532_(), cx, y, scale, rgb, alpha, shadow);
    }

    static void drawCentered(GuiGraphics g, Font font, FormattedCharSequence text,
                             float cx, float y, float scale, int rgb, float alpha, boolean shadow) {
        int a = Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        // Text whose alpha rounds below 8 out of 255 is not drawn at all.
        if (a < 8) return;
        g.m_280168_().m_85836_();
        // Translating before scaling keeps the point (cx, y) fixed, so the text grows outward from
        // its top centre.
        g.m_280168_().m_252880_(cx, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        // Shifting left by half the unscaled width centres the text on cx. The alpha byte goes in
        // the top 8 bits over the 24-bit colour, so alpha 0.5 gives 0x7F in the top byte.
        g.m_280649_(font, text, -font.m_92724_(text) / 2, 0, (a << 24) | (rgb & 0xFFFFFF), shadow);
        g.m_280168_().m_85849_();
    }
}
