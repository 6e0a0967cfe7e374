// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

/** The game-wide (FORGE) bus; game events are posted here. */
public final class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {}
}
