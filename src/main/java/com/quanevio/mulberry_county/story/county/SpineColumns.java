package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.block.SpineColumnBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryManager;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Spine columns grown near a player: columns of spine column blocks,
 * 2–4 tall, placed on free ground.
 */
public final class SpineColumns
{

    /** Most columns that may grow for one player. */
    public static final int MAX_PER_PLAYER = 40;

    private SpineColumns()
    {
    }

    /**
     * Grows one column 2–4 tall near {@code near}; returns its base, or null
     * if the player's limit is reached or no spot fits.
     */
    @Nullable
    public static BlockPos grow(ServerPlayer player, BlockPos near, RandomSource random)
    {
        // The count is kept on the player's story, so the limit of 40 holds across sessions.
        if (!StoryManager.isStoryPlayer(player))
        {
            return null;
        }

        PlayerStory story = StoryManager.story(player);
        if (story.spineColumns >= MAX_PER_PLAYER)
        {
            return null;
        }

        // random.m_188503_(3) yields 0 to 2, so the height is 2 to 4.
        BlockPos base = place(player.m_284548_(), near, 2 + random.m_188503_(3));
        // Only a placed column counts toward the limit.
        if (base != null)
        {
            story.spineColumns++;
            story.markDirty();
        }
        return base;
    }

    /**
     * Places a column of {@code height} on the first free ground spot among
     * a few offsets around {@code near}; returns its base or null.
     */
    @Nullable
    public static BlockPos place(ServerLevel level, BlockPos near, int height)
    {
        // Offsets are tried in this order, and the first spot where the whole column fits wins.
        int[][] offsets = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {2, 1}, {-1, -2}};

        for (int[] off : offsets)
        {
            BlockPos base = ground(level, near.m_7918_(off[0], 0, off[1]));
            if (base == null || !fits(level, base, height))
            {
                continue;
            }

            for (int i = 0; i < height; i++)
            {
                // Example: height 3 gives BOTTOM, MIDDLE, TOP. Only height 1 uses SINGLE.
                SpineColumnBlock.Part part = height == 1 ? SpineColumnBlock.Part.SINGLE
                        : i == 0 ? SpineColumnBlock.Part.BOTTOM
                        : i == height - 1 ? SpineColumnBlock.Part.TOP : SpineColumnBlock.Part.MIDDLE;
                // Flag 3 updates neighbours and sends the change to clients.
                level.m_7731_(base.m_6630_(i),
                        ModBlocks.SPINE_COLUMN.get().m_49966_().m_61124_(SpineColumnBlock.PART, part), 3);
            }
            return base;
        }
        return null;
    }

    /**
     * Scans down from three blocks above {@code from} for a free cell resting
     * on a sturdy top face; null if none within nine cells.
     */
    @Nullable
    private static BlockPos ground(ServerLevel level, BlockPos from)
    {
        BlockPos.MutableBlockPos at = from.m_122032_().m_122184_(0, 3, 0);

        // This checks nine cells, from three above the start down to five below it.
        for (int i = 0; i < 9; i++)
        {
            BlockPos below = at.m_7495_();
            if (level.m_46749_(below) && free(level.m_8055_(at))
                    && level.m_8055_(below).m_60783_(level, below, Direction.UP))
            {
                return at.m_7949_();
            }
            at.m_122173_(Direction.DOWN);
        }
        return null;
    }

    private static boolean fits(ServerLevel level, BlockPos base, int height)
    {
        for (int i = 0; i < height; i++)
        {
            if (!free(level.m_8055_(base.m_6630_(i))))
            {
                return false;
            }
        }
        return true;
    }

    /** Air or a replaceable block, with no fluid in it. */
    private static boolean free(BlockState state)
    {
        // Cells with fluid are rejected, so a column never displaces water or lava.
        return (state.m_60795_() || state.m_247087_()) && state.m_60819_().m_76178_();
    }
}
