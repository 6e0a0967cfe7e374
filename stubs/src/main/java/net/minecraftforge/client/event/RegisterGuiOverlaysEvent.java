// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/** Lets a mod register HUD overlays; ids are in the namespace of the mod handling the event. */
public class RegisterGuiOverlaysEvent extends Event {
    private final Map<ResourceLocation, IGuiOverlay> above;

    /** @param above the overlays drawn above all others, in order, filled by this event */
    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> above) {
        this.above = above;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveContainer().getModId(), id);
        if (above.containsKey(key)) throw new IllegalStateException("Overlay already registered: " + key);
        above.put(key, overlay);
    }
}
