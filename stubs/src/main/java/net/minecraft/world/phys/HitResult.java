// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.phys;

/** What a ray or a look hit, and where. */
public abstract class HitResult {
    protected final Vec3 f_82445_;

    protected HitResult(Vec3 location) { this.f_82445_ = location; }

    public abstract Type m_6662_();

    /** getLocation */
    public Vec3 m_82450_() { return f_82445_; }

    /**
     * This stub has no ENTITY value, unlike the game's enum.
     */
    public enum Type { MISS, BLOCK }
}
