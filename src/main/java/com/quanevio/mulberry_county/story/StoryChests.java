package com.quanevio.mulberry_county.story;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Placing and restocking the planted chests. */
public final class StoryChests {
    /** The centre of a 27-slot (3×9) Minecraft chest. */
    private static final int CENTER_SLOT = 13;

    private StoryChests() {
    }

    /**
     * Place a chest holding {@code content} in its centre slot, searching for a usable spot outward
     * from {@code preferred} (see {@link #findSpot}).
     *
     * @return where it went, or {@code null} if nowhere within range was usable.
     */
    @Nullable
    public static BlockPos place(ServerLevel level, BlockPos preferred, Direction facing,
            ItemStack content, @Nullable ServerPlayer avoid) {
        // When no spot is found, nothing in the world is changed.
        BlockPos pos = findSpot(level, preferred, avoid);
        if (pos == null) {
            return null;
        }
        // Flag 3 both updates neighbours and sends the change to clients.
        BlockState state = Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing);
        level.m_7731_(pos, state, 3);
        BlockEntity be = level.m_7702_(pos);
        // If no chest block entity exists, the block stays placed but empty, and its position is
        // still returned.
        if (be instanceof ChestBlockEntity chest) {
            // This replaces whatever the centre slot held.
            chest.m_6836_(CENTER_SLOT, content);
            chest.m_6596_();
        }
        return pos;
    }

    /**
     * The nearest spot {@link #canPlace} accepts: the preferred cell first, then rings out to a
     * radius of 3, each cell tried at the same height, one below and one above.
     */
    @Nullable
    static BlockPos findSpot(ServerLevel level, BlockPos preferred, @Nullable ServerPlayer avoid) {
        List<BlockPos> candidates = new ArrayList<>();
        // The preferred column is tried first, with the same height before one below and one below
        // before one above.
        for (int dy : new int[] { 0, -1, 1 }) {
            candidates.add(preferred.m_7918_(0, dy, 0));
        }
        // Ring r holds 8r cells, 8, 16 and 24, so there are (1 + 48) × 3 = 147 candidates in all.
        for (int r = 1; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Ring by ring, so the first spot reached is also the nearest.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    for (int dy : new int[] { 0, -1, 1 }) {
                        candidates.add(preferred.m_7918_(dx, dy, dz));
                    }
                }
            }
        }
        for (BlockPos pos : candidates) {
            if (canPlace(level, pos, avoid)) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Whether {@code pos} is loaded, replaceable and dry, stands on a sturdy top face, has a clear
     * block above, touches no other chest, and is not in the avoided player's cells.
     */
    static boolean canPlace(ServerLevel level, BlockPos pos, @Nullable ServerPlayer avoid) {
        // A spot fails unless both of these checks pass.
        if (!level.m_46749_(pos) || !level.m_46739_(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        if (!state.m_247087_() || !state.m_60819_().m_76178_()) {
            return false;
        }
        BlockPos below = pos.m_7495_();
        // The chest needs a sturdy top face beneath it to stand on.
        if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) {
            return false;
        }
        // The block above must be replaceable too.
        if (!level.m_8055_(pos.m_7494_()).m_247087_()) {
            return false;
        }
        // A chest beside another can join it as a double chest; this keeps the planted chest
        // single.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.m_8055_(pos.m_121945_(d)).m_60734_() instanceof ChestBlock) {
                return false;
            }
        }
        if (avoid != null) {
            // Both the feet and head cells are excluded, so the chest never appears inside the
            // player.
            BlockPos feet = avoid.m_20183_();
            if (pos.equals(feet) || pos.equals(feet.m_7494_())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Count the items passing {@code filter} in the chest at {@code pos}, or {@code -1} if there is no
     * chest there.
     */
    public static int count(ServerLevel level, BlockPos pos, Predicate<ItemStack> filter) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ChestBlockEntity chest)) {
            return -1;
        }
        // This sums item counts, not slots; two matching stacks of 16 give 32. A chest with none
        // gives 0, which is kept apart from -1 for no chest.
        int total = 0;
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack stack = chest.m_8020_(i);
            if (!stack.m_41619_() && filter.test(stack)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /** Put {@code content} back if the chest at {@code pos} no longer holds any item passing {@code filter}. */
    public static void ensureContains(ServerLevel level, BlockPos pos, Predicate<ItemStack> filter, ItemStack content) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ChestBlockEntity chest)) {
            return;
        }
        // Only the centre slot is refilled, overwriting whatever non-matching item sits there.
        if (count(level, pos, filter) <= 0) {
            chest.m_6836_(CENTER_SLOT, content);
            chest.m_6596_();
        }
    }
}
