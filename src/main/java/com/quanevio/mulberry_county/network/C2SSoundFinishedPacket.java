/*
 * Reports a finished story sound to the server by its enum ordinal; the handler passes the decoded
 * sound and the sender to StoryManager.onSoundFinished.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.StoryManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 客户端在剧情音效播完时上报。 */
public record C2SSoundFinishedPacket(StorySound sound) {

    public static void encode(C2SSoundFinishedPacket msg, FriendlyByteBuf buf) {
        // The ordinal is one signed byte, so StorySound's constant order must match on client and
        // server, and ordinals above 127 arrive negative.
        buf.writeByte(msg.sound.ordinal());
    }

    public static C2SSoundFinishedPacket decode(FriendlyByteBuf buf) {
        return new C2SSoundFinishedPacket(StorySound.byId(buf.readByte()));
    }

    public static void handle(C2SSoundFinishedPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player != null) {
            StoryManager.onSoundFinished(player, msg.sound);
        }
    }
}
