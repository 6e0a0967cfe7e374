// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft;

/** Text colours and the two formats the mod uses. */
public enum ChatFormatting {
    GOLD('6'), GRAY('7'), RED('c'), YELLOW('e'), WHITE('f'), BOLD('l'), ITALIC('o');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
