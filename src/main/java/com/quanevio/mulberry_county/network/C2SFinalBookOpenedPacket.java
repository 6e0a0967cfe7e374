/*
 * A client-to-server signal with an empty body. encode writes nothing and decode builds a fresh
 * record. handle calls StoryManager.onFinalBookOpened for the sender and does nothing when the
 * context has no sender.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.story.StoryManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C2S - the player opened the final book. Carries no fields. */
public record C2SFinalBookOpenedPacket() {

    public static void encode(C2SFinalBookOpenedPacket msg, FriendlyByteBuf buf) {
    }

    public static C2SFinalBookOpenedPacket decode(FriendlyByteBuf buf) {
        return new C2SFinalBookOpenedPacket();
    }

    public static void handle(C2SFinalBookOpenedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player != null) {
            StoryManager.onFinalBookOpened(player);
        }
    }
}
