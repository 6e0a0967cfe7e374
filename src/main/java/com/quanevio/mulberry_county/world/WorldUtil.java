package com.quanevio.mulberry_county.world;

import com.quanevio.mulberry_county.MulberryCounty;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.TintedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.Tags;

/** World query helpers for story triggers. */
public final class WorldUtil {
    private WorldUtil() {}

    public static boolean inOverworld(ServerPlayer player) {
        return player.m_9236_().m_46472_() == Level.f_46428_;
    }

    /** Glass panes and clear glass blocks; tinted glass never counts. */
    public static boolean isGlass(BlockState state) {
        // Panes are accepted before the tinted check, so tinted glass is excluded only as a full
        // block.
        if (state.m_204336_(Tags.Blocks.GLASS_PANES)) return true;
        return ((state.m_60734_() instanceof TintedGlassBlock) || state.m_204336_(Tags.Blocks.GLASS_TINTED))
                ? false
                : state.m_204336_(Tags.Blocks.GLASS) || state.m_60734_() instanceof AbstractGlassBlock;
    }

    /** Log blocks (any wood). */
    public static boolean isLog(BlockState state) {
        return state.m_204336_(BlockTags.f_13106_);
    }

    /** No collision shape and no fluid. */
    public static boolean isOpen(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60812_(level, pos).m_83281_() && state.m_60819_().m_76178_();
    }

    /** Top surface of the block's collision shape, for standing on. A fluid
     *  without collision counts as a surface at 0.9; anything else without
     *  collision gives NaN. */
    private static double topOf(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        VoxelShape shape = state.m_60812_(level, pos);
        if (shape.m_83281_()) {
            // A fluid with no collision still counts as standable, with its surface at 0.9 above
            // the block's base.
            return state.m_60819_().m_76178_() ? Double.NaN : pos.m_123342_() + 0.9;
        }
        return pos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
    }

    /** Ground under a column: scans down from three blocks above nearY for a
     *  surface with {@code clearance} open blocks above it. NaN if none is
     *  found or a chunk is not loaded. */
    public static double groundY(Level level, double x, double z, double nearY, int clearance) {
        int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
        int start = (int) Math.floor(nearY) + 3;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Checks 11 heights, from nearY + 3 down to nearY - 7. Example: nearY 64.5 gives standing
        // heights 67..57 and support blocks 66..56.
        for (int y = start; y >= start - 10; --y) {
            p.m_122178_(bx, y - 1, bz);
            if (!level.m_46749_(p)) return Double.NaN;
            double top = topOf(level, p);
            // Skip columns with no surface or one that reaches into the standing block.
            if (Double.isNaN(top) || top > y + 0.01) continue;
            boolean clear = true;
            // A clearance of 0 skips the headroom check, so any surface is accepted.
            for (int c = 0; c < clearance && clear; ++c) {
                p.m_122178_(bx, y + c, bz);
                if (!isOpen(level, p)) clear = false;
            }
            if (clear) return top;
        }
        return Double.NaN;
    }

    /** Is this column roofed by a solid block? Leaves are ignored. */
    public static boolean isRoofed(Level level, BlockPos pos) {
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_()) > pos.m_123342_();
    }

    /** The player's head cannot see the sky and is more than six blocks
     *  below the column's surface (leaves ignored). */
    public static boolean isUnderground(ServerPlayer player) {
        Level level = player.m_9236_();
        BlockPos head = player.m_20183_().m_7494_();
        return !level.m_45527_(head)
                && head.m_123342_() < level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, head.m_123341_(), head.m_123343_()) - 6;
    }

    /** Block light at a position. */
    public static int blockLight(Level level, BlockPos pos) {
        return level.m_45517_(LightLayer.BLOCK, pos);
    }

    public static void debug(String message, Object... args) {
        // The message becomes part of the format, so any {} placeholder in it is filled from args.
        MulberryCounty.LOGGER.debug("[story] " + message, args);
    }
}
