// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.effect;

/** An effect on an entity for a number of ticks at an amplifier. */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    /**
     * Ambient, visible and showIcon are dropped here; Minecraft keeps them for display.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }

    /** One tick passes; false once the effect has run out. */
    public boolean tickDown() {
        return --duration > 0;
    }
}
