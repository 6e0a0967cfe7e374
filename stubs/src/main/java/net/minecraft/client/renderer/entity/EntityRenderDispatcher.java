// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;

public class EntityRenderDispatcher {
    public Camera f_114358_ = new Camera();
}
