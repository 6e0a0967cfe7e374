// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The players whose view distance reaches the chunk (only those at its edge if asked). */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
        int view = level.m_7654_().m_6846_().m_11312_();
        List<ServerPlayer> watching = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            BlockPos at = player.m_20183_();
            int distance = Math.max(Math.abs((at.m_123341_() >> 4) - pos.f_45578_),
                    Math.abs((at.m_123343_() >> 4) - pos.f_45579_));
            if (onlyOnEdge ? distance == view : distance <= view) watching.add(player);
        }
        return watching;
    }
}
