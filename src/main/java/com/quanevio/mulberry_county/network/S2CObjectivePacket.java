/*
 * Carries one objective key from server to client: encode writes it, decode reads it back, and
 * handle passes the decoded record to ClientPacketHandler.objective on the client side only.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C - objective text changed. */
public record S2CObjectivePacket(String key) {
    public static void encode(S2CObjectivePacket msg, FriendlyByteBuf buf) {
        // decode reads with the same bound, 256, so keep the two equal.
        buf.m_130072_(msg.key, 256);
    }
    public static S2CObjectivePacket decode(FriendlyByteBuf buf) {
        return new S2CObjectivePacket(buf.m_130136_(256));
    }
    public static void handle(S2CObjectivePacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.objective(msg));
    }
}
