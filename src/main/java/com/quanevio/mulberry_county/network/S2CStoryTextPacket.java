/*
 * Sends one story line as a key, a TextStyle, durationTicks and a short argument, written and read
 * in that order, then hands the record to ClientPacketHandler.storyText on the client.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C - show a line of story text, with an optional {@code arg}. */
public record S2CStoryTextPacket(String key, TextStyle style, int durationTicks, String arg) {
    /**
     * Lines that take no argument get an empty arg here.
     */
    public S2CStoryTextPacket(String key, TextStyle style, int durationTicks) { this(key, style, durationTicks, ""); }

    public static void encode(S2CStoryTextPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.key, 256);
        buf.writeByte(msg.style.ordinal());
        buf.m_130130_(msg.durationTicks);
        buf.m_130072_(msg.arg, 64);
    }
    public static S2CStoryTextPacket decode(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads follow encode's write order;
        // TextStyle.byId maps any style byte outside 0..3 to NARRATION.
        return new S2CStoryTextPacket(buf.m_130136_(256), TextStyle.byId(buf.readByte()), buf.m_130242_(),
                buf.m_130136_(64));
    }
    public static void handle(S2CStoryTextPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.storyText(msg));
    }
}
