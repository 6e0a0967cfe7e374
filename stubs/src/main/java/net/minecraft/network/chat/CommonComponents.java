// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    /** The "Done" button label. */
    public static final Component f_130655_ = Component.m_237115_("gui.done");

    private CommonComponents() {}
}
