// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine f_120349_ = new SoundEngine();

    public void m_120367_(SoundInstance sound) {
        f_120349_.play(sound);
    }

    public void m_120399_(SoundInstance sound) {
        f_120349_.stop(sound);
    }

    public boolean m_120403_(SoundInstance sound) {
        return f_120349_.isActive(sound);
    }

    public void tick() {
        f_120349_.tick();
    }

    public void stopAll() {
        f_120349_.stopAll();
    }

    public SoundEngine engine() {
        return f_120349_;
    }
}
