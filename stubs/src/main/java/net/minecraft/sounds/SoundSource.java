// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.sounds;

/** The volume slider a sound plays under. */
public enum SoundSource {
    /**
     * Lacks Minecraft's RECORDS, WEATHER and VOICE sources, so ordinals differ.
     */
    MASTER, MUSIC, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
