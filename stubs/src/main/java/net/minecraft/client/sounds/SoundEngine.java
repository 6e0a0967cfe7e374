// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/** Keeps the sounds that are playing, each with its channel, and what was played and stopped. */
public class SoundEngine {
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> f_120226_ = new LinkedHashMap<>();
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> stopped = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound == null || !sound.m_7784_() || f_120226_.containsKey(sound)) return;
        f_120226_.put(sound, new ChannelAccess.ChannelHandle(new Channel()));
        played.add(sound);
    }

    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = f_120226_.remove(sound);
        if (handle != null) {
            handle.release();
            stopped.add(sound);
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

    public List<SoundInstance> stopped() {
        return stopped;
    }
}
