// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** An immutable text style: colour, bold, italic (null means not set). */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(ChatFormatting color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public ChatFormatting color() { return color; }
    public Boolean bold() { return bold; }
    public Boolean italic() { return italic; }

    public Style m_131136_(Boolean bold) { return new Style(color, bold, italic); }
    public Style m_131155_(Boolean italic) { return new Style(color, bold, italic); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Style s && color == s.color && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic);
    }

    @Override public int hashCode() {
        return Objects.hash(color, bold, italic);
    }

    /** A colour replaces the colour; a format sets its flag. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            // Any other format becomes the colour here, even RESET or UNDERLINE; Minecraft sets
            // flags for those and resets on RESET.
            default -> new Style(f, bold, italic);
        };
    }
}
