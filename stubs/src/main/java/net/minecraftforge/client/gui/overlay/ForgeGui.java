// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

/** The in-game HUD that draws the overlays. */
public class ForgeGui {
    public ForgeGui(Minecraft minecraft) {
    }
}
