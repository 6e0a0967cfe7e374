/*
 * Plays a sound once while its volume rises from 0.12 to full over the sound's duration in ticks,
 * then holds it there.
 */
package com.quanevio.mulberry_county.client.sound;

import com.quanevio.mulberry_county.registry.StorySound;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class RampingSoundInstance extends StorySoundInstance {

    private static final float START_VOLUME = 0.12f;

    private final int lengthTicks;
    private int age;

    public RampingSoundInstance(StorySound sound) {
        super(sound.event(), sound.source(), START_VOLUME, 1.0f, 0, 0, 0, false, false);
        // Clamping to at least one tick keeps the division in the tick method from dividing by
        // zero.
        this.lengthTicks = Math.max(1, sound.durationTicks());
    }

    @Override
    public void m_7788_() {
        this.age++;
        // Volume rises from START_VOLUME to full over the sound's length and then stays there.
        float t = Math.min(1.0f, (float) this.age / (float) this.lengthTicks);
        // The 1.6 power keeps the rise slow at first. At halfway, t = 0.5 gives about 0.33, so the
        // volume is about 0.12 + 0.88 × 0.33 ≈ 0.41.
        this.f_119573_ = START_VOLUME + (1.0f - START_VOLUME) * (float) Math.pow(t, 1.6);
    }
}
