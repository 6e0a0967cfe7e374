// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound to play: which event, on which source, how loud, where. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundSource f_119571_;
    protected final ResourceLocation f_119572_;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        // The random source is not kept here, unlike Minecraft, which stores it to pick among the
        // event's sounds.
        this.f_119572_ = event.m_11660_();
        this.f_119571_ = source;
    }

    @Override
    public ResourceLocation m_7904_() {
        return f_119572_;
    }

    @Override
    public SoundSource m_8070_() {
        return f_119571_;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    @Override
    public String toString() {
        return "SoundInstance[" + f_119572_ + "]";
    }
}
