// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.levelgen;

/** The world's noise state; the stand-in's terrain is layered, so only the seed is kept. */
public class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }
}
