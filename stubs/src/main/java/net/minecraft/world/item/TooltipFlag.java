// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.item;

/** Whether tooltips show advanced details (F3+H). */
public interface TooltipFlag {
}
