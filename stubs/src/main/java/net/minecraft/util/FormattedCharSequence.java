// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.util;

/** One line of display text, as fonts hand it out after splitting; nothing is drawn here. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** The plain characters of the line. */
    String text();

    static FormattedCharSequence of(String text) { return () -> text; }
}
