// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    /**
     * Forge also has LOGIN_TO_SERVER and LOGIN_TO_CLIENT.
     */
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
