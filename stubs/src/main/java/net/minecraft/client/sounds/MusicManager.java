// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

/** Vanilla background music. The stand-in ships no vanilla music, so it never starts any. */
public class MusicManager {
    /** stopPlaying: nothing of its own is playing. */
    public void m_120186_() {
    }
}
