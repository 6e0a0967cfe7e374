// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** An entity the client starts to show (the client runs in process: the packet carries the entity). */
public record ClientboundAddEntityPacket(Entity entity) implements Packet<ClientGamePacketListener> {
}
