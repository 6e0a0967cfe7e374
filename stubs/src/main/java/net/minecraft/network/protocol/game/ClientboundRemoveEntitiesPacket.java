// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** An entity, by id, that the client no longer shows. */
public record ClientboundRemoveEntitiesPacket(int id) implements Packet<ClientGamePacketListener> {
}
