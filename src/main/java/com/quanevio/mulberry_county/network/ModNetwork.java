/*
 * Owns the mod's single Forge SimpleChannel and registers every message on it with its encoder,
 * decoder and main-thread handler. It offers three send paths: to a story audience, to one player,
 * or to the server. register must run before any send or receive so both sides agree on message
 * ids, and its body runs only once. The protocol string is checked in both directions, so peers
 * with different strings refuse to connect.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.story.StoryGroups;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络通道。本模组的收发包全部在这里注册。
 */
public final class ModNetwork {

    private static final String PROTOCOL = "6"; // 网络协议版本，两端不一致时拒绝连接

    /**
     * The same PROTOCOL::equals predicate judges the version string from either side, so a
     * mismatch in either direction is rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            MulberryCounty.id("main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    /**
     * Guards register against a second call, which would otherwise add the same message classes
     * again.
     */
    private static boolean registered;

    private ModNetwork() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Ids are handed out in call order from 0 and shared by both directions, and the receiver
        // decodes by id. Registration order is therefore part of the wire format: reorder or
        // insert messages only together with a PROTOCOL change.
        int id = 0;
        // Id 0. Every registration uses consumerMainThread, so each handler runs on the game's
        // main thread rather than the network thread.
        CHANNEL.messageBuilder(S2CStoryTextPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CStoryTextPacket::encode)
                .decoder(S2CStoryTextPacket::decode)
                .consumerMainThread(S2CStoryTextPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CClientStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CClientStatePacket::encode)
                .decoder(S2CClientStatePacket::decode)
                .consumerMainThread(S2CClientStatePacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CStorySoundPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CStorySoundPacket::encode)
                .decoder(S2CStorySoundPacket::decode)
                .consumerMainThread(S2CStorySoundPacket::handle)
                .add();
        // Id 3, the first client-to-server message in the sequence.
        CHANNEL.messageBuilder(C2SDecisionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SDecisionPacket::encode)
                .decoder(C2SDecisionPacket::decode)
                .consumerMainThread(C2SDecisionPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SSoundFinishedPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSoundFinishedPacket::encode)
                .decoder(C2SSoundFinishedPacket::decode)
                .consumerMainThread(C2SSoundFinishedPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SFinalBookClosedPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SFinalBookClosedPacket::encode)
                .decoder(C2SFinalBookClosedPacket::decode)
                .consumerMainThread(C2SFinalBookClosedPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SFinalBookOpenedPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SFinalBookOpenedPacket::encode)
                .decoder(C2SFinalBookOpenedPacket::decode)
                .consumerMainThread(C2SFinalBookOpenedPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CMusicHoldPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CMusicHoldPacket::encode)
                .decoder(S2CMusicHoldPacket::decode)
                .consumerMainThread(S2CMusicHoldPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CStopStorySoundPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CStopStorySoundPacket::encode)
                .decoder(S2CStopStorySoundPacket::decode)
                .consumerMainThread(S2CStopStorySoundPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CObjectivePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CObjectivePacket::encode)
                .decoder(S2CObjectivePacket::decode)
                .consumerMainThread(S2CObjectivePacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SClosetPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SClosetPacket::encode)
                .decoder(C2SClosetPacket::decode)
                .consumerMainThread(C2SClosetPacket::handle)
                .add();
        CHANNEL.messageBuilder(C2SStoryActionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SStoryActionPacket::encode)
                .decoder(C2SStoryActionPacket::decode)
                .consumerMainThread(C2SStoryActionPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CWorldInfoPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CWorldInfoPacket::encode)
                .decoder(S2CWorldInfoPacket::decode)
                .consumerMainThread(S2CWorldInfoPacket::handle)
                .add();
        // Id 13.
        CHANNEL.messageBuilder(C2SSettingsPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSettingsPacket::encode)
                .decoder(C2SSettingsPacket::decode)
                .consumerMainThread(C2SSettingsPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CMarkerPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CMarkerPacket::encode)
                .decoder(S2CMarkerPacket::decode)
                .consumerMainThread(S2CMarkerPacket::handle)
                .add();
        // Id 15, the last of sixteen messages; one appended after it would get 16.
        CHANNEL.messageBuilder(S2CUnlockPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CUnlockPacket::encode)
                .decoder(S2CUnlockPacket::decode)
                .consumerMainThread(S2CUnlockPacket::handle)
                .add();
    }

    /** 发给 {@link StoryGroups#audience} 所给出的每个玩家。 */
    public static void sendTo(ServerPlayer player, Object message) {
        // Each recipient goes through sendOnly, so an audience member without a connection is
        // skipped on its own while the rest still receive the message.
        for (ServerPlayer p : StoryGroups.audience(player)) {
            sendOnly(p, message);
        }
    }

    /** 只发给这一个玩家本身。 */
    public static void sendOnly(ServerPlayer player, Object message) {
        if (player instanceof FakePlayer || player.f_8906_ == null) {
            return; // 假人/未完成登录的玩家无连接，跳过
        }
        // The PLAYER distributor targets only this one player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * Client-side path that sends to the connected server over the same channel.
     */
    public static void sendToServer(Object message) {
        CHANNEL.sendToServer(message);
    }
}
