// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation m_7904_();

    SoundSource m_8070_();

    boolean m_7775_();

    default boolean m_7784_() {
        return true;
    }

    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    /** Forge: where the sound's audio comes from; by default the buffer library's stream of its file. */
    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return soundBuffers.m_120204_(sound.m_119790_(), looping);
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
