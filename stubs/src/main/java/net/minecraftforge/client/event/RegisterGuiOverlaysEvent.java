// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Lets a mod register HUD overlays; ids are in the registering mod's namespace. */
public class RegisterGuiOverlaysEvent extends Event {
    private final String namespace;
    private final Map<ResourceLocation, IGuiOverlay> above;

    /** @param above the overlays drawn above all others, in order, filled by this event */
    public RegisterGuiOverlaysEvent(String namespace, Map<ResourceLocation, IGuiOverlay> above) {
        this.namespace = namespace;
        this.above = above;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(namespace, id);
        if (above.containsKey(key)) throw new IllegalStateException("Overlay already registered: " + key);
        above.put(key, overlay);
    }
}
