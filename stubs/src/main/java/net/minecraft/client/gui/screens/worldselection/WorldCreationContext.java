// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;

/** What a new world is made from: here, the registries its world generation can use. */
public class WorldCreationContext {
    private final RegistryAccess worldgenLoadContext;

    public WorldCreationContext(RegistryAccess worldgenLoadContext) {
        this.worldgenLoadContext = worldgenLoadContext;
    }

    public RegistryAccess m_246480_() {
        return worldgenLoadContext;
    }
}
