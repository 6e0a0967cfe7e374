package com.quanevio.mulberry_county.story;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Assigns story players to groups that share a session and story progress.
 * Players on the server's player list share the {@link #WORLD} group unless
 * they were joined to another one; anyone else gets a group of their own,
 * keyed by their UUID.
 */
public final class StoryGroups {
    /**
     * The shared key for players on the player list; a UUID string never equals "world", so
     * personal keys can't collide with it.
     */
    public static final String WORLD = "world";

    /**
     * Explicit assignments by UUID; they win over the player-list rule in keyOf and last until
     * leave or clear.
     */
    private static final Map<UUID, String> ASSIGNED = new HashMap<>();
    /** Joined players, kept so they still count as members while off the player list. */
    private static final Map<UUID, ServerPlayer> DETACHED = new LinkedHashMap<>();
    /** Nesting depth of {@link #personal}; while positive, {@link #audience} is only the player itself. */
    private static int personalDepth;

    private StoryGroups() {
    }

    public static String keyOf(ServerPlayer player) {
        String assigned = ASSIGNED.get(player.m_20148_());
        if (assigned != null) {
            return assigned;
        }
        // A player instance that isn't the registered one gets its own UUID group, even when that
        // UUID is online.
        return onPlayerList(player) ? WORLD : player.m_20148_().toString();
    }

    /** Whether this exact player instance is the one registered on the server's player list. */
    private static boolean onPlayerList(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // Identity check, not equals: the same UUID held by a different instance counts as off the
        // list.
        return server != null && server.m_6846_().m_11259_(player.m_20148_()) == player;
    }

    /**
     * A group: the story players on the player list with this key, plus any
     * joined player of the group that is not on the list.
     */
    public static List<ServerPlayer> members(MinecraftServer server, String key) {
        List<ServerPlayer> members = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (StoryManager.isStoryPlayer(player) && keyOf(player).equals(key)) {
                members.add(player);
            }
        }
        // Joined players still belong to their group while off the player list.
        for (var entry : DETACHED.entrySet()) {
            ServerPlayer detached = entry.getValue();
            // The entry must still be assigned to this key, not already found on the list, and
            // have m_213877_ false, so a joined player who is also online appears once.
            if (key.equals(ASSIGNED.get(entry.getKey())) && !members.contains(detached)
                    && !detached.m_213877_()) {
                members.add(detached);
            }
        }
        return members;
    }

    /**
     * The viewer's group with the viewer always included; just the viewer when
     * they are not a story player or have no server.
     */
    public static List<ServerPlayer> members(ServerPlayer viewer) {
        if (viewer.m_20194_() == null || !StoryManager.isStoryPlayer(viewer)) {
            return List.of(viewer);
        }
        List<ServerPlayer> members = members(viewer.m_20194_(), keyOf(viewer));
        if (!members.contains(viewer)) {
            // Inserted at index 0, so the viewer heads their list even when the group lookup
            // missed them.
            members.add(0, viewer);
        }
        return members;
    }

    /**
     * Everyone a story broadcast for this player reaches: the whole group, or
     * only the player itself while inside {@link #personal}.
     */
    public static List<ServerPlayer> audience(ServerPlayer watcher) {
        // The depth is global, not per player: while any personal action runs, every audience call
        // returns only its watcher.
        return personalDepth > 0 ? List.of(watcher) : members(watcher);
    }

    /** The member of the viewer's group with this UUID, or null. */
    @Nullable
    public static ServerPlayer member(ServerPlayer viewer, UUID id) {
        for (ServerPlayer member : members(viewer)) {
            if (member.m_20148_().equals(id)) {
                return member;
            }
        }
        return null;
    }

    /** On the server's player list, or held as a joined player. */
    public static boolean isOnline(MinecraftServer server, UUID id) {
        // Joined players count as online with no player-list entry, until leave or clear.
        return server.m_6846_().m_11259_(id) != null || DETACHED.containsKey(id);
    }

    public static boolean sameGroup(ServerPlayer viewer, UUID other) {
        // Short-circuits the viewer's own UUID without building the member list.
        return viewer.m_20148_().equals(other) || member(viewer, other) != null;
    }

    /** Runs an action whose broadcasts reach only the acting player. Nestable. */
    public static void personal(Runnable action) {
        personalDepth++;
        try {
            action.run();
        } finally {
            // In finally so the depth stays balanced when the action throws.
            personalDepth--;
        }
    }

    /** Assigns a player to a group; the player is kept so the group still lists them off the player list. */
    public static void join(ServerPlayer player, String key) {
        ASSIGNED.put(player.m_20148_(), key);
        // The instance is held until leave or clear, so members can still list it after it leaves
        // the player list.
        DETACHED.put(player.m_20148_(), player);
    }

    /** Removes a player's group assignment. */
    public static void leave(UUID player) {
        ASSIGNED.remove(player);
        DETACHED.remove(player);
    }

    /** Drops all group and personal-scene state. */
    public static void clear() {
        ASSIGNED.clear();
        DETACHED.clear();
        // Zeroed so a fresh start doesn't begin with broadcasts limited to one player.
        personalDepth = 0;
    }
}
