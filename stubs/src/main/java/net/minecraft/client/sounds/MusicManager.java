// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Vanilla background music: the instance it started, until stopped. */
public class MusicManager {
    private final SoundManager soundManager;
    @Nullable
    private SoundInstance currentMusic;

    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void startPlaying(SoundInstance music) {
        m_120186_();
        currentMusic = music;
        soundManager.m_120367_(music);
    }

    public void m_120186_() {
        if (currentMusic != null) {
            soundManager.m_120399_(currentMusic);
            currentMusic = null;
        }
    }
}
