// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block cell. */
public final class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** isEmpty */
    public boolean m_76178_() { return fluid == Fluids.EMPTY; }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag) { return !m_76178_() && tag.contains(fluid.id()); }

    @Override
    public String toString() { return "FluidState{" + fluid.id() + "}"; }
}
