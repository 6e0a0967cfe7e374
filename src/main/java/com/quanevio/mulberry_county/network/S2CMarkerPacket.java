/*
 * Sends a list of block positions plus a range to the client, which hands them to
 * ClientPacketHandler.markers. The list is prefixed by its count, and decoding rebuilds a mutable
 * list of at most 16 entries.
 */
package com.quanevio.mulberry_county.network;

import com.quanevio.mulberry_county.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端→客户端：要标注的坐标列表（解码时最多读 16 个）与范围；{@link #NONE} 为空表。
 */
public record S2CMarkerPacket(List<BlockPos> targets, int range) {

    /**
     * An empty list with range 0; List.of makes it immutable, unlike a decoded list.
     */
    public static final S2CMarkerPacket NONE = new S2CMarkerPacket(List.of(), 0);

    public static void encode(S2CMarkerPacket msg, FriendlyByteBuf buf) {
        // The count goes first, then each position, then the range; decode reads them in the same
        // order.
        buf.m_130130_(msg.targets.size());
        for (BlockPos pos : msg.targets) {
            buf.m_130064_(pos);
        }
        buf.m_130130_(msg.range);
    }

    public static S2CMarkerPacket decode(FriendlyByteBuf buf) {
        // The count is capped at 16 before allocating, so a large count from the stream cannot
        // size the list beyond that.
        int n = Math.min(16, buf.m_130242_());
        List<BlockPos> targets = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            targets.add(buf.m_130135_());
        }
        // The range is read only after the positions.
        return new S2CMarkerPacket(targets, buf.m_130242_());
    }

    // 客户端处理走 ClientPacketHandler，硬引用会在服务端类加载期把客户端类一并拖进去，故 DistExecutor 隔离。
    public static void handle(S2CMarkerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.markers(msg));
    }
}
