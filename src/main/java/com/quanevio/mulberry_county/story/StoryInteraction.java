package com.quanevio.mulberry_county.story;

import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block classification used by the story's interaction locks.
 */
public final class StoryInteraction {
    private StoryInteraction() {
    }

    /** Whether the block is a door. */
    public static boolean isDoor(BlockState state) {
        // Checks the block's class, so subclasses of DoorBlock count as doors too.
        return state.m_60734_() instanceof DoorBlock;
    }
}
