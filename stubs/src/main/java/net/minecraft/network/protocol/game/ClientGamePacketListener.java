// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.protocol.game;

/** The client side of the play connection, which Clientbound packets are for. */
public interface ClientGamePacketListener {
}
