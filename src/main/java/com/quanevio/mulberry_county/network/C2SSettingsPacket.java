/*
 * Sends the client's reduced-flashing flag and frequency to the server, which stores them for the
 * sending player through PlayerSettings.onSettings.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.story.v1.PlayerSettings;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端上报玩家的无障碍设置（减少闪烁与频率）。
 */
public record C2SSettingsPacket(boolean reduceFlashing, int frequency) {

    public static void encode(C2SSettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.reduceFlashing);
        // Frequency travels as one byte and is read back signed, so only -128 to 127 arrive
        // intact; 200 would arrive as -56.
        buf.writeByte(msg.frequency);
    }

    public static C2SSettingsPacket decode(FriendlyByteBuf buf) {
        return new C2SSettingsPacket(buf.readBoolean(), buf.readByte());
    }

    public static void handle(C2SSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player != null) {
            PlayerSettings.onSettings(player, msg.reduceFlashing, msg.frequency);
        }
    }
}
