// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

/** A kind of fluid, known by its registry id (fluid tags list ids). */
public class Fluid {
    private final ResourceLocation id;

    public Fluid(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() { return id; }

    @Override
    public String toString() { return "Fluid{" + id + "}"; }
}
