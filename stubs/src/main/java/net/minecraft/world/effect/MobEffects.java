// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.effect;

public final class MobEffects {
    /** blindness */
    public static final MobEffect f_19610_ = new MobEffect("minecraft:blindness");

    private MobEffects() {}
}
