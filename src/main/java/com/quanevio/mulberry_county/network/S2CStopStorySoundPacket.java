/*
 * Sends which StorySound to stop as one byte holding its ordinal; decode turns the byte back into
 * a constant through StorySound.byId, and handle forwards the record to
 * ClientPacketHandler.stopSound on the client.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;
import com.quanevio.mulberry_county.registry.StorySound;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C - stop a story sound playing on the client. */
public record S2CStopStorySoundPacket(StorySound sound) {
    public static void encode(S2CStopStorySoundPacket msg, FriendlyByteBuf buf) {
        // readByte returns a signed byte, so an ordinal above 127, say 130, would arrive as -126.
        buf.writeByte(msg.sound.ordinal());
    }

    public static S2CStopStorySoundPacket decode(FriendlyByteBuf buf) {
        return new S2CStopStorySoundPacket(StorySound.byId(buf.readByte()));
    }

    public static void handle(S2CStopStorySoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.stopSound(msg));
    }
}
