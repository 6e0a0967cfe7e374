// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelHooks;

/**
 * The server's end of a logged-in player's connection. The client runs in the same JVM: packets are
 * kept here for the client half to take; chat and action-bar text goes straight to the local
 * player's client (and is kept too).
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    private final List<Packet<?>> packets = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    public record Message(Component text, boolean actionBar) {}

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        // Only kept here for takePackets; Minecraft's send writes the packet out on the player's
        // network connection.
        packets.add(packet);
    }

    /** A system or action-bar message on its way to the client. */
    public void sendMessage(Component text, boolean actionBar) {
        messages.add(new Message(text, actionBar));
        if (isLocal() && StandInGame.client() != null) StandInGame.client().standInReceive(text, actionBar);
    }

    /** The player went into another level: the local client follows it there. */
    public void changedLevel() {
        if (isLocal() && StandInGame.client() != null) StandInGame.client().standInChangeLevel(f_9743_);
    }

    private boolean isLocal() {
        return ChannelHooks.localPlayer.get() == f_9743_;
    }

    /** teleport: the player is put there at once. */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_7678_(x, y, z, yRot, xRot);
    }

    /** What was sent since the last call, oldest first. */
    public List<Packet<?>> takePackets() {
        List<Packet<?>> out = new ArrayList<>(packets);
        packets.clear();
        return out;
    }

    public List<Message> takeMessages() {
        List<Message> out = new ArrayList<>(messages);
        messages.clear();
        return out;
    }
}
