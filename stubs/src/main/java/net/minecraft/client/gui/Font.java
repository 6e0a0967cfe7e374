// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is 6 px wide, a line is 9 px tall. Nothing is drawn. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        // Minecraft measures each glyph's own width and counts § formatting codes as zero width,
        // while here every code point is 6 px.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /** Wraps the text into lines no wider than maxWidth, breaking at spaces where it can and at new lines. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        // Minecraft's wrapped lines keep each part's style, while these lines hold only plain
        // text.
        for (String paragraph : text.getString().split("\n", -1)) {
            wrap(paragraph, maxChars, lines);
        }
        return lines;
    }

    private static void wrap(String paragraph, int maxChars, List<FormattedCharSequence> lines) {
        int[] cps = paragraph.codePoints().toArray();
        int start = 0;
        while (cps.length - start > maxChars) {
            int end = start + maxChars;
            int space = -1;
            for (int i = end; i > start; i--) {
                if (cps[i] == ' ') {
                    space = i;
                    break;
                }
            }
            if (space > start) {
                lines.add(FormattedCharSequence.of(new String(cps, start, space - start)));
                start = space + 1;
            } else {
                lines.add(FormattedCharSequence.of(new String(cps, start, end - start)));
                start = end;
            }
        }
        lines.add(FormattedCharSequence.of(new String(cps, start, cps.length - start)));
    }

    /** Draws text into a buffer; returns the x where the text ends. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }
}
