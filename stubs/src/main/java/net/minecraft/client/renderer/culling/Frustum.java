// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The camera's view volume. The stand-in has no view to cull against, so every box is inside. */
public class Frustum {
    public boolean m_113029_(AABB box) {
        return true;
    }
}
