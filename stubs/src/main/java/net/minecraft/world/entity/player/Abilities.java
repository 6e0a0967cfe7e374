// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.player;

/** What the player's game mode allows. */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** instabuild: blocks and items are not used up */
    public boolean f_35937_;
}
