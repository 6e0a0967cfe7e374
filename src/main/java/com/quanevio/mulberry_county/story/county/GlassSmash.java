/*
 * Picks one window pane of a house to break near a player, breaks it together with any pane of the
 * same block directly above and below, and scatters glass shard decals on the floor just inside.
 * smash drives the flow: inside finds a pane's interior neighbour, floorBelow drops each shard
 * spot onto a supporting surface, and placeDecal writes shards only into empty or replaceable,
 * fluid-free cells. shardsNear counts shards around a window afterwards.
 */
package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.story.house.BrokenWindows;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

public final class GlassSmash {

    private GlassSmash() {
    }

    @Nullable
    public static BlockPos smash(ServerPlayer player, House house, boolean nearDoor) {
        ServerLevel level = player.m_284548_();
        BlockPos feet = player.m_20183_();
        BlockPos best = null;
        // Starts below any possible score so the first qualifying pane always wins, even when the
        // door-based scores are large negatives.
        double bestScore = -Double.MAX_VALUE;
        House.DoorInfo door = house.mainDoor(feet);
        for (BlockPos glass : house.shellGlass()) {
            // Candidates must still be glass and have a horizontal neighbour inside the house;
            // panes closer than five blocks are skipped next.
            if (!WorldUtil.isGlass(level.m_8055_(glass)) || inside(house, glass) == null) {
                continue;
            }
            double dist = Math.sqrt(glass.m_123331_(feet));
            if (dist < 5) {
                continue;
            }
            int floorGap = Math.abs(glass.m_123342_() - feet.m_123342_());
            // With a known door, the pane nearest the door and lowest wins. Otherwise distance
            // counts up to 16, a pane three or more blocks above or below the player gets 20 more,
            // and each block above the house floor costs half a point: a pane 10 away on the
            // player's level and 2 above minY scores 10 - 1 = 9.
            double score = nearDoor && door != null
                ? -glass.m_123331_(door.pos()) - glass.m_123342_() * 4
                : Math.min(dist, 16) + (floorGap >= 3 ? 20 : 0) - (glass.m_123342_() - house.minY()) * 0.5;
            if (score > bestScore) {
                bestScore = score;
                best = glass;
            }
        }
        if (best == null) {
            return null;
        }
        // Captured before breaking so the panes above and below can be compared against the
        // original block type.
        BlockState state = level.m_8055_(best);
        level.m_46961_(best, false);
        BrokenWindows.mark(level, best);
        level.m_5594_(null, best, SoundEvents.f_11983_, SoundSource.BLOCKS, 1.8f, 0.7f);
        level.m_5594_(null, best, SoundEvents.f_11983_, SoundSource.BLOCKS, 1.4f, 0.55f);
        for (Direction d : new Direction[] {Direction.UP, Direction.DOWN}) {
            BlockPos next = best.m_121945_(d);
            if (level.m_8055_(next).m_60734_() == state.m_60734_()) {
                level.m_46961_(next, false);
                BrokenWindows.mark(level, next);
            }
        }
        BlockPos in = inside(house, best);
        if (in != null) {
            BlockState shards = ModBlocks.GLASS_SHARDS.get().m_49966_();
            // Points from the pane toward its interior neighbour; the shard spots are that cell,
            // one further in, one to the side, and a diagonal one further in toward the other
            // side.
            Direction inward = Direction.m_122372_(in.m_123341_() - best.m_123341_(), 0.0f, in.m_123343_() - best.m_123343_());
            BlockPos[] spots = new BlockPos[] {in, in.m_121945_(inward), in.m_121945_(inward.m_122427_()),
                in.m_121945_(inward).m_121945_(inward.m_122427_().m_122424_())};
            for (BlockPos spot : spots) {
                // The interior cell is always used; the other spots only when they lie inside the
                // house.
                if (house.contains(spot) || spot.equals(in)) {
                    BlockPos floor = floorBelow(level, spot);
                    if (floor != null) {
                        placeDecal(level, floor, shards);
                    }
                }
            }
        }
        return best.m_7949_();
    }

    public static int shardsNear(ServerLevel level, BlockPos window) {
        int count = 0;
        // Scans a 9 by 7 by 9 box, reaching five blocks below the window and one above.
        for (BlockPos p : BlockPos.m_121940_(window.m_7918_(-4, -5, -4), window.m_7918_(4, 1, 4))) {
            if (level.m_8055_(p).m_60713_(ModBlocks.GLASS_SHARDS.get())) {
                count++;
            }
        }
        return count;
    }

    @Nullable
    static BlockPos inside(House house, BlockPos glass) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = glass.m_121945_(d);
            if (house.contains(n)) {
                return n;
            }
        }
        return null;
    }

    @Nullable
    static BlockPos floorBelow(ServerLevel level, BlockPos from) {
        BlockPos.MutableBlockPos p = from.m_122032_();
        for (int i = 0; i < 6; i++) {
            BlockPos below = p.m_7495_();
            if (level.m_8055_(below).m_60783_(level, below, Direction.UP)) {
                return p.m_7949_();
            }
            p.m_122173_(Direction.DOWN);
        }
        return null;
    }

    static void placeDecal(ServerLevel level, BlockPos pos, BlockState decal) {
        BlockState there = level.m_8055_(pos);
        // Keeps shards out of solid blocks and fluids and off spots where they can't survive; flag
        // 3 notifies neighbours and clients.
        if ((there.m_60795_() || there.m_247087_()) && there.m_60819_().m_76178_()
            && decal.m_60710_(level, pos)) {
            level.m_7731_(pos, decal, 3);
        }
    }
}
