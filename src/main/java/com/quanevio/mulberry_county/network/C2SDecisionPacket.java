/*
 * Carries the player's one-boolean choice from client to server, where the handler passes it with
 * the sending player to StoryManager.onDecision.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.story.StoryManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 玩家的选择：放不放他进来。 */
public record C2SDecisionPacket(boolean letHimIn) {

    public static void encode(C2SDecisionPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.letHimIn);
    }

    public static C2SDecisionPacket decode(FriendlyByteBuf buf) {
        return new C2SDecisionPacket(buf.readBoolean());
    }

    public static void handle(C2SDecisionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // A null sender leaves no player to act for, so the choice is dropped.
        if (player != null) {
            StoryManager.onDecision(player, msg.letHimIn);
        }
    }
}
