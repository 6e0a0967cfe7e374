/*
 * Shows the subtitles of one story sound at a time and draws its current line each frame. start
 * records the sound, its track and the current client tick. current turns the time since then into
 * a line and ends the track once it has run past its end. draw fades that line in and out over 4
 * ticks at each edge and wraps it to 70% of the screen width. stop clears the subtitles only when
 * it is given the sound whose subtitles are showing, so stopping any other sound leaves them in
 * place.
 */
package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.client.gui.PanelRenderer;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.registry.Subtitles;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Subtitles for the playing {@link StorySound} track, centered near the bottom. Timed on
 * {@link ClientStory#clientTicks} from when the sound started.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientSubtitles {

    /**
     * The sound whose subtitles are showing; stop compares against it by identity.
     */
    private static @Nullable StorySound sound;
    private static @Nullable Subtitles track;
    /**
     * Set by start and never reset by clear, so it stays valid until the next start overwrites it.
     */
    private static int startTick;

    private ClientSubtitles() {
    }

    /** Called when a sound with subtitles begins playing. */
    public static void start(final StorySound playing) {
        // A sound without subtitles returns here and leaves any track already showing untouched.
        if (playing.subtitles() == null) return;
        sound = playing;
        track = playing.subtitles();
        startTick = ClientStory.clientTicks;
    }

    public static void stop(final StorySound stopped) {
        if (sound == stopped) clear();
    }

    public static void clear() {
        sound = null;
        track = null;
    }

    public static @Nullable Subtitles.Line current() {
        if (track == null) return null;
        int t = ClientStory.clientTicks - startTick;
        // Once the elapsed ticks pass the track's end, the state is cleared, so every later call
        // returns null until start runs again.
        if (t > track.end()) {
            clear();
            return null;
        }
        return track.at(t);
    }

    public static void draw(final GuiGraphics g, final Font font, final int width, final int height,
                            final float partialTick) {
        var line = current();
        if (line == null) return;
        float t = ClientStory.clientTicks - startTick + partialTick;
        // Fade example: for a line running from tick 10 to 50, t = 12 gives (12 - 10) / 4 = 0.5
        // and (50 - 12) / 4 held to 1, so alpha is 0.5; in the middle of the line both terms are
        // 1.
        float alpha = Math.min(
            Mth.m_14036_((t - line.from()) / 4f, 0f, 1f),
            Mth.m_14036_((line.to() - t) / 4f, 0f, 1f));
        // Frames in the first and last fraction of a tick of a line are nearly invisible, so they
        // are skipped.
        if (alpha < 0.05f) return;

        MutableComponent text;
        if (line.speakerKey() == null) {
            // no speaker: shown as a gray italic aside, not a "speaker: line"
            text = Component.m_237115_(line.textKey())
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        } else {
            text = Component.m_237115_(line.speakerKey()).m_130946_(": ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237115_(line.textKey()).m_130940_(ChatFormatting.WHITE));
        }
        var lines = font.m_92923_(text, (int) (width * 0.7f));
        // The bottom wrapped line sits 92 pixels above the screen's bottom, and each extra line
        // lifts the whole block by one line height plus 3.
        float y = height - 92f - (lines.size() - 1) * (font.f_92710_ + 3);
        for (var l : lines) {
            int lineWidth = font.m_92724_(l);
            int x = (width - lineWidth) / 2;
            g.m_280509_(x - 4, (int) y - 2, x + lineWidth + 4, (int) y + font.f_92710_ + 1,
                PanelRenderer.argb(alpha * 0.7f, 0x000000));
            // The text alpha byte is held between 8 and 255 and packed above white.
            g.m_280649_(font, l, x, (int) y, (Mth.m_14045_((int) (alpha * 255), 8, 255) << 24) | 0xFFFFFF, false);
            y += font.f_92710_ + 3;
        }
    }
}
