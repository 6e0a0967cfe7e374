/*
 * Tells the client whether to hold music and whether sprinting is allowed. The two booleans go out
 * and come back in the same order, and handle forwards the message to
 * ClientPacketHandler.musicHold only on the client.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端→客户端：hold 控制是否压住音乐，canSprint 控制客户端能否冲刺。
 */
public record S2CMusicHoldPacket(boolean hold, boolean canSprint) {

    public static void encode(S2CMusicHoldPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.hold);
        buf.writeBoolean(msg.canSprint);
    }

    public static S2CMusicHoldPacket decode(FriendlyByteBuf buf) {
        return new S2CMusicHoldPacket(buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(S2CMusicHoldPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // On a dedicated server DistExecutor skips the call, so the message does nothing there.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.musicHold(msg));
    }
}
