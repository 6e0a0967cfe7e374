/*
 * Tells the client to unlock something named by a small integer code, sent as one byte and handed
 * to ClientPacketHandler.unlock on the client.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C - unlock something on the client. */
public record S2CUnlockPacket(int what) {
    /**
     * The only code defined here; what must fit in a signed byte, -128..127, or decode returns a
     * different number.
     */
    public static final int NIGHTMARE = 0;
    public static void encode(S2CUnlockPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.what);
    }
    public static S2CUnlockPacket decode(FriendlyByteBuf buf) {
        return new S2CUnlockPacket(buf.readByte());
    }
    public static void handle(S2CUnlockPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.unlock(msg));
    }
}
