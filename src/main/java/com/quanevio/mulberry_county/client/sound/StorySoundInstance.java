/*
 * Holds one story sound's volume, pitch, looping flag and placement, and picks how its audio is
 * streamed. A non-positional instance sits at the origin relative to the listener with no
 * attenuation, and its stream comes from the buffer library. A positional instance keeps its
 * coordinates with linear attenuation, and its file is opened on Util's executor and passed
 * through MonoDownmixStream. ClientSounds uses the public sound and age fields to find instances
 * by sound and to drop stale ones.
 */
package com.quanevio.mulberry_county.client.sound;

import com.quanevio.mulberry_county.registry.StorySound;
import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.LoopingAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class StorySoundInstance extends AbstractTickableSoundInstance {

    /**
     * Decides both the attenuation and placement set in the constructor and which branch getStream
     * takes.
     */
    private final boolean positional;

    /** Set for instances started by {@link ClientSounds#play}. */
    @Nullable
    public StorySound sound;

    /** Ticks counted by {@link ClientSounds#tick} while the instance is not playing. */
    public int age;

    public StorySoundInstance(SoundEvent event, SoundSource source, float volume, float pitch,
            double x, double y, double z, boolean positional, boolean looping) {
        super(event, source, SoundInstance.m_235150_());
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.positional = positional;
        this.f_119578_ = looping;
        this.f_119579_ = 0;
        // Non-positional sounds play relative to the listener without attenuation.
        this.f_119582_ = !positional;
        this.f_119580_ = positional ? SoundInstance.Attenuation.LINEAR : SoundInstance.Attenuation.NONE;
        // Non-positional instances ignore the given coordinates and stay at zero.
        this.f_119575_ = positional ? x : 0;
        this.f_119576_ = positional ? y : 0;
        this.f_119577_ = positional ? z : 0;
    }

    /**
     * Does nothing here; RampingSoundInstance overrides it to change volume each tick.
     */
    @Override
    public void m_7788_() {
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    public void requestStop() {
        m_119609_();
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        if (!this.positional) {
            // The looping flag is passed through, so looping non-positional sounds are looped by
            // the library's stream.
            return soundBuffers.m_120204_(sound.m_119790_(), looping);
        }

        // Positional sounds are downmixed to mono so they can be placed in the world.
        ResourceLocation path = sound.m_119790_();
        return CompletableFuture.supplyAsync(() -> {
            try {
                InputStream raw = Minecraft.m_91087_().m_91098_().m_215595_(path);
                // For looping, LoopingAudioStream gets a factory rather than a stream, so it
                // builds the Ogg decoder and downmix wrapper itself over the input it is given.
                // MonoDownmixStream only converts 16 bit stereo and passes other formats through
                // unchanged.
                return looping
                        ? (AudioStream) new LoopingAudioStream(stream -> new MonoDownmixStream(new OggAudioStream(stream)), raw)
                        : new MonoDownmixStream(new OggAudioStream(raw));
            } catch (IOException e) {
                // The IOException is rethrown unchecked so the future completes exceptionally.
                throw new CompletionException(e);
            }
        }, Util.m_183991_());
    }
}
