/*
 * A client-to-server message carrying one closet Action. The action is written as a single byte
 * and read back by index into Action.values(). The handler passes it, with the sending player, to
 * ClosetHide.onClientReport. It does nothing when the context has no sender.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.story.county.ClosetHide;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S - what the player did in the closet: left it, held the doors shut, or let them break. */
public record C2SClosetPacket(Action action) {

    public enum Action {
        LEAVE,
        HELD_SHUT,
        BROKE_OPEN
    }

    public static void encode(C2SClosetPacket msg, FriendlyByteBuf buf) {
        // The action travels as its ordinal in one byte, so the constant order is the wire format.
        buf.writeByte(msg.action.ordinal());
    }

    public static C2SClosetPacket decode(FriendlyByteBuf buf) {
        // This reads back the byte that encode wrote, so adding a constant anywhere but at the end
        // changes what earlier byte values mean.
        return new C2SClosetPacket(Action.values()[buf.readByte()]);
    }

    public static void handle(C2SClosetPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player != null) {
            ClosetHide.onClientReport(player, msg.action);
        }
    }
}
