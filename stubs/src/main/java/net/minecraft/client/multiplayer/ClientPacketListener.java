// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.multiplayer;

/** The client's side of the connection to a server, while logged in (packets travel in process). */
public class ClientPacketListener {
}
