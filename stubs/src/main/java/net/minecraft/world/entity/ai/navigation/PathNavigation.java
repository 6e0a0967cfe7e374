// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/** Where a mob is walking to; the level's tick moves the mob toward the target. */
public class PathNavigation {
    @Nullable private Vec3 target;
    private double speed;

    /** moveTo: starts walking to the point; true when a walk was started. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        // No path is computed, so this always returns true, unlike Minecraft, whose moveTo returns
        // false when no path is found.
        return true;
    }

    /** stop */
    public void m_26573_() {
        this.target = null;
    }

    @Nullable
    public Vec3 target() { return target; }
    public double speed() { return speed; }
}
