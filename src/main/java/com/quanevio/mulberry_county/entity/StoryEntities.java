package com.quanevio.mulberry_county.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Which apparitions this mod itself spawned, tracked by UUID.
 */
public final class StoryEntities {

    /**
     * A plain HashSet with no locking. It keeps entries until release or clear.
     */
    private static final Set<UUID> OWNED = new HashSet<>();

    private StoryEntities() {}

    public static void own(ApparitionEntity entity) {
        OWNED.add(entity.m_20148_());
    }

    public static boolean isOwned(ApparitionEntity entity) {
        return OWNED.contains(entity.m_20148_());
    }

    /** Forgets the entity and discards it if it has not been removed yet. */
    public static void release(ApparitionEntity entity) {
        // Null is ignored.
        if (entity == null) {
            return;
        }
        // The UUID is forgotten even when the entity was already removed.
        OWNED.remove(entity.m_20148_());
        if (!entity.m_213877_()) {
            entity.m_146870_();
        }
    }

    public static void clear() {
        OWNED.clear();
    }
}
