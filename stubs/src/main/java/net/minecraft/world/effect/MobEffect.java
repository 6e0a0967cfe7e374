// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.effect;

/** A kind of status effect, such as blindness. */
public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() { return id; }
}
