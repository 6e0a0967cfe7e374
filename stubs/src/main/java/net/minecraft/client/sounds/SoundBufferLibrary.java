// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

/** Opens sound files. Nothing is heard on the stand-in and no sound file ships, so nothing is read. */
public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> m_120204_(ResourceLocation file, boolean looping) {
        return CompletableFuture.completedFuture(new OggAudioStream(InputStream.nullInputStream()));
    }
}
