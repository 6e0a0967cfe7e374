// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.material;

/** What a piston push does to a block. */
public enum PushReaction {
    /**
     * This stub has only DESTROY; the game's enum also has NORMAL, BLOCK, IGNORE and PUSH_ONLY.
     */
    DESTROY
}
