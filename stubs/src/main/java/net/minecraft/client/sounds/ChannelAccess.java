// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.function.Consumer;

public class ChannelAccess {
    /** The handle of one playing sound's channel. */
    public static class ChannelHandle {
        private Channel channel;

        public ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public void m_120154_(Consumer<Channel> action) {
            // The action runs at once on the caller's thread here, unlike Minecraft, which queues
            // it on the sound thread.
            if (channel != null) action.accept(channel);
        }

        public void release() {
            if (channel != null) channel.stop();
            channel = null;
        }
    }
}
