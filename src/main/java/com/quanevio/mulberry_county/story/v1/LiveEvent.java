package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StorySession;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** A scripted scene that runs every tick until it ends. */
public interface LiveEvent {

    /** @return true to keep running; false ends it. */
    boolean tick(ServerPlayer lead, PlayerStory story, StorySession session);

    /** Release entities, stop loops — whatever the scene set up. */
    void dispose(ServerPlayer lead);

    /**
     * Offered a use click on a block. Return true when the scene handled it.
     */
    default boolean onUse(ServerPlayer player, BlockPos pos) {
        // Scenes that take no clicks keep this default, which leaves every click unhandled.
        return false;
    }

    /**
     * Whether this scene keeps players from sleeping it away. True unless a
     * scene says otherwise.
     */
    default boolean blocksSleep() {
        // A scene that should let players sleep through it has to override this.
        return true;
    }
}
