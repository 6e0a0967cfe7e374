// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The sounds that are playing, each on a channel: nothing is heard, and a sound plays until it is
 * stopped. Keeps what was played (passed PlaySoundEvent).
 */
public class SoundEngine {
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> f_120226_ = new LinkedHashMap<>();
    private final Map<SoundInstance, AudioStream> streams = new HashMap<>();
    private final SoundManager manager;
    private final SoundBufferLibrary buffers = new SoundBufferLibrary();
    private final Set<ResourceLocation> warned = new HashSet<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public SoundEngine(SoundManager manager) {
        this.manager = manager;
    }

    /** Forge's PlaySoundEvent may swap or drop the sound; a sound without a file is dropped, never active. */
    public void play(SoundInstance sound) {
        if (sound == null || !sound.m_7784_()) return;
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null || !sound.m_7784_() || f_120226_.containsKey(sound)) return;
        played.add(sound);
        // The first listed file that exists is taken here, unlike Minecraft, which picks among the
        // event's sounds at random by weight.
        Sound file = manager.resolve(sound.m_7904_());
        if (file == null) {
            if (warned.add(sound.m_7904_())) System.err.println("[SoundEngine] Unable to play unknown soundEvent: " + sound.m_7904_());
            return;
        }
        AudioStream stream;
        try {
            // The stream is opened at once on the calling thread here, unlike Minecraft, which
            // opens it asynchronously and attaches it to the channel when ready.
            stream = sound.getStream(buffers, file, sound.m_7775_()).join();
        } catch (CompletionException | CancellationException e) {
            System.err.println("[SoundEngine] Failed to open " + file + ": " + e.getCause());
            return;
        }
        Channel channel = new Channel();
        f_120226_.put(sound, new ChannelAccess.ChannelHandle(channel));
        streams.put(sound, stream);
        // Only streamed files post an event here, unlike Forge, which posts PlaySoundSourceEvent
        // for the other sounds.
        if (file.shouldStream()) MinecraftForge.EVENT_BUS.post(new PlayStreamingSourceEvent(sound, channel));
    }

    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = f_120226_.remove(sound);
        if (handle == null) return;
        handle.release();
        try {
            streams.remove(sound).close();
        } catch (IOException e) {
            // closing a finished stream
        }
    }

    public boolean isActive(SoundInstance sound) {
        return f_120226_.containsKey(sound);
    }

    /** Ticks the tickable sounds; one that says it has stopped is stopped. */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(f_120226_.keySet())) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7801_()) tickable.m_7788_();
                if (tickable.m_7801_()) stop(sound);
            }
        }
    }

    public void stopAll() {
        for (SoundInstance sound : new ArrayList<>(f_120226_.keySet())) stop(sound);
    }

    public List<SoundInstance> played() {
        return played;
    }
}
