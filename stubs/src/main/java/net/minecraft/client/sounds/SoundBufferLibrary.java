// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Opens sound files from the resources. */
public class SoundBufferLibrary {
    private final ResourceManager resourceManager;

    public SoundBufferLibrary(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public CompletableFuture<AudioStream> m_120204_(ResourceLocation file, boolean looping) {
        try {
            InputStream in = resourceManager.m_215595_(file);
            AudioStream stream = looping ? new LoopingAudioStream(OggAudioStream::new, in) : new OggAudioStream(in);
            return CompletableFuture.completedFuture(stream);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(new CompletionException(e));
        }
    }
}
