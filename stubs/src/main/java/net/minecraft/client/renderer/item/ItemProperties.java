// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Item model properties by item and name (no model reads them here). */
public class ItemProperties {
    private ItemProperties() {}

    /**
     * Empty here, unlike Minecraft, which stores the function under the item and name.
     */
    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
    }
}
