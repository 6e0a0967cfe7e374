// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.tags;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    /** WATER: still and flowing water. */
    public static final TagKey<Fluid> f_13131_ = new TagKey<>(new ResourceLocation("minecraft", "fluid"),
            new ResourceLocation("minecraft", "water"), List.of("minecraft:water", "minecraft:flowing_water"));

    private FluidTags() {
    }
}
