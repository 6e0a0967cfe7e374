// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

/** The level's chunk map: who watches which chunk, and the entity tracker. */
public class ChunkMap {
    private final ServerLevel level;
    /** Each tracked entity and the players it has been sent to. */
    private final Map<Entity, Set<ServerPlayer>> seenBy = new LinkedHashMap<>();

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

    /**
     * The entity tracker, once a tick: an entity is sent (its add packet) to each player of the level
     * within its type's tracking range (chunks, at most the view distance) that the entity lets have it
     * (broadcastToPlayer); a player it leaves the range or the favour of, and everyone once it is
     * removed or gone to another level, gets its removal.
     */
    public void tick() {
        List<ServerPlayer> players = level.m_6907_();
        Set<Entity> live = new HashSet<>(level.entities());
        int view = level.m_7654_().m_6846_().m_11312_();
        for (Entity entity : live) {
            // Players are skipped here, so they are never sent to one another; the game tracks
            // players like any other entity.
            if (entity instanceof Player) continue;
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(entity, e -> new HashSet<>());
            double range = Math.min(entity.m_6095_().clientTrackingRange(), view) * 16.0;
            for (ServerPlayer player : players) {
                double dx = player.m_20185_() - entity.m_20185_(), dz = player.m_20189_() - entity.m_20189_();
                boolean send = player.f_8906_ != null && dx * dx + dz * dz <= range * range && entity.m_6459_(player);
                if (send && seen.add(player)) {
                    // Only the add packet goes out here; the game also sends the entity's data and
                    // equipment with it and keeps sending its movement while it stays tracked.
                    Packet<?> add = entity.m_5654_();
                    player.f_8906_.m_9829_(add != null ? add : new ClientboundAddEntityPacket(entity));
                } else if (!send && seen.remove(player)) {
                    remove(player, entity);
                }
            }
            seen.removeIf(player -> !players.contains(player));
        }
        seenBy.entrySet().removeIf(entry -> {
            if (live.contains(entry.getKey())) return false;
            for (ServerPlayer player : entry.getValue()) remove(player, entry.getKey());
            return true;
        });
    }

    private static void remove(ServerPlayer player, Entity entity) {
        if (player.f_8906_ != null) player.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(entity.m_19879_()));
    }
}
