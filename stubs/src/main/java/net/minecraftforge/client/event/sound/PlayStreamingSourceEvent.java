// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.client.event.sound;

import com.mojang.blaze3d.audio.Channel;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

/** A streamed sound's source has started playing on its channel. */
public class PlayStreamingSourceEvent extends Event {
    private final SoundInstance sound;

    public PlayStreamingSourceEvent(SoundInstance sound, Channel channel) {
        this.sound = sound;
    }

    public SoundInstance getSound() {
        return sound;
    }
}
