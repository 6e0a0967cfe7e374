// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
