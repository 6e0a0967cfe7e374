/*
 * A client-to-server signal with an empty body. encode writes nothing and decode builds a fresh
 * record. handle calls StoryManager.onFinalBookClosed for the sender and does nothing when the
 * context has no sender.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.story.StoryManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S - the player closed the final book. Carries no fields. */
public record C2SFinalBookClosedPacket() {

    public static void encode(C2SFinalBookClosedPacket msg, FriendlyByteBuf buf) {
    }

    public static C2SFinalBookClosedPacket decode(FriendlyByteBuf buf) {
        return new C2SFinalBookClosedPacket();
    }

    public static void handle(C2SFinalBookClosedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player != null) {
            StoryManager.onFinalBookClosed(player);
        }
    }
}
