/*
 * Carries the client effect state from server to client: a mode, a tick timer, an Apparition panel
 * with a jitter flag, and a movement-lock flag. handle passes it to
 * ClientPacketHandler.clientState only on the client, and NONE is a ready-made all-off state.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;
import com.quanevio.mulberry_county.entity.Apparition;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** 客户端直接效果状态。 */
public record S2CClientStatePacket(ClientMode mode, int timerTicks, Apparition panel,
                                   boolean panelJitter, boolean lockMovement) {

    /**
     * Shared reset value: mode NONE, timer 0, no panel and both flags false.
     */
    public static final S2CClientStatePacket NONE =
            new S2CClientStatePacket(ClientMode.NONE, 0, Apparition.NONE, false, false);

    public static void encode(S2CClientStatePacket msg, FriendlyByteBuf buf) {
        // Field order here must match decode; both enums travel as one-byte ordinals and the timer
        // goes through m_130130_.
        buf.writeByte(msg.mode.ordinal());
        buf.m_130130_(msg.timerTicks);
        buf.writeByte(msg.panel.ordinal());
        buf.writeBoolean(msg.panelJitter);
        buf.writeBoolean(msg.lockMovement);
    }

    public static S2CClientStatePacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads follow encode order; an
        // unknown mode byte decodes as NONE.
        return new S2CClientStatePacket(ClientMode.byId(buf.readByte()), buf.m_130242_(),
                Apparition.byId(buf.readByte()), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(S2CClientStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor keeps the ClientPacketHandler call from running on a dedicated server,
        // where the message does nothing.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.clientState(msg));
    }
}
