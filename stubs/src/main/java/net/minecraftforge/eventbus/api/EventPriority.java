// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first. */
public enum EventPriority {
    /**
     * There is no LOW here, unlike Forge, which has LOW between NORMAL and LOWEST.
     */
    HIGHEST, HIGH, NORMAL, LOWEST
}
