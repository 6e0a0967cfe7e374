/*
 * Ships the world's mode, difficulty and scare frequency, each as one ordinal byte, plus a
 * canChange flag, to the client, where ClientPacketHandler.worldInfo receives them. decode must
 * read the four fields in the order encode writes them.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.ScareFrequency;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C - the world's settings, and whether the client may change them. */
public record S2CWorldInfoPacket(CountyMode mode, CountyDifficulty difficulty,
                                 ScareFrequency frequency, boolean canChange) {
    public static void encode(S2CWorldInfoPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.mode.ordinal());
        buf.writeByte(msg.difficulty.ordinal());
        buf.writeByte(msg.frequency.ordinal());
        buf.writeBoolean(msg.canChange);
    }
    public static S2CWorldInfoPacket decode(FriendlyByteBuf buf) {
        int mode = buf.readByte();
        CountyMode[] modes = CountyMode.values();
        // mode is checked here against CountyMode.values(): a byte of -1, or one equal to the
        // number of constants, yields MULBERRY_COUNTY.
        return new S2CWorldInfoPacket(
                mode >= 0 && mode < modes.length ? modes[mode] : CountyMode.MULBERRY_COUNTY,
                CountyDifficulty.byOrdinal(buf.readByte()),
                ScareFrequency.byOrdinal(buf.readByte()),
                buf.readBoolean());
    }
    public static void handle(S2CWorldInfoPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The inner lambda is only built on the client, so a dedicated server never touches
        // ClientPacketHandler.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.worldInfo(msg));
    }
}
