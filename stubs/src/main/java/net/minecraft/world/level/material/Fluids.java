// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

/** The fluids the stand-in knows: none, and water (for waterlogged blocks). */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid(new ResourceLocation("minecraft", "empty"));
    public static final Fluid WATER = new Fluid(new ResourceLocation("minecraft", "water"));
    public static final FluidState EMPTY_STATE = new FluidState(EMPTY);
    public static final FluidState WATER_STATE = new FluidState(WATER);

    private Fluids() {
    }
}
