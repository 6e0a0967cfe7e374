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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Breaks one window of a house shell, then any matching block directly above or below it, and
 * scatters glass shards on the floor just inside.
 */
public final class GlassSmash {

    private GlassSmash() {
    }

    /**
     * Returns the broken glass position, or null if no glass qualifies: it must still be glass,
     * touch the interior, and be at least 5 blocks from the player's feet.
     */
    @Nullable
    public static BlockPos smash(ServerPlayer player, House house, boolean nearDoor) {
        ServerLevel level = player.serverLevel();
        BlockPos feet = player.blockPosition();
        BlockPos best = null;
        // Start below every finite score, since door scores are always negative.
        double bestScore = -Double.MAX_VALUE;
        House.DoorInfo door = house.mainDoor(feet);
        for (BlockPos glass : house.shellGlass()) {
            if (!WorldUtil.isGlass(level.getBlockState(glass)) || inside(house, glass) == null) {
                continue;
            }
            double dist = Math.sqrt(glass.distSqr(feet));
            if (dist < 5) {
                continue;
            }
            int floorGap = Math.abs(glass.getY() - feet.getY());
            // Near a door: closest to the door first, then lowest, 4 points per level. Otherwise:
            // distance capped at 16, plus 20 for a window on another floor, minus 0.5 per level
            // above the house floor. At 10 away, same floor, 2 up: 10 - 1 = 9. At 20 away, 3
            // floors off, 4 up: 16 + 20 - 2 = 34, so that one wins.
            double score = nearDoor && door != null
                ? -glass.distSqr(door.pos()) - glass.getY() * 4
                : Math.min(dist, 16) + (floorGap >= 3 ? 20 : 0) - (glass.getY() - house.minY()) * 0.5;
            // Strict comparison, so on a tie the earlier shell position wins.
            if (score > bestScore) {
                bestScore = score;
                best = glass;
            }
        }
        if (best == null) {
            return null;
        }
        // Read before destroying, because the neighbour check below compares against the original
        // block.
        BlockState state = level.getBlockState(best);
        level.destroyBlock(best, false);
        BrokenWindows.mark(level, best);
        level.playSound(null, best, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.8f, 0.7f);
        level.playSound(null, best, SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 1.4f, 0.55f);
        // Only one block each way, so a two-high pane breaks fully but a taller stack does not.
        for (Direction d : new Direction[] {Direction.UP, Direction.DOWN}) {
            BlockPos next = best.relative(d);
            if (level.getBlockState(next).getBlock() == state.getBlock()) {
                level.destroyBlock(next, false);
                BrokenWindows.mark(level, next);
            }
        }
        BlockPos in = inside(house, best);
        if (in != null) {
            BlockState shards = ((Block) ModBlocks.GLASS_SHARDS.get()).defaultBlockState();
            // Y is 0, so this is always the horizontal side facing the interior.
            Direction inward = Direction.getNearest(in.getX() - best.getX(), 0.0f, in.getZ() - best.getZ());
            // The cell inside the window, one further in, one to the side, and one further in on
            // the other side.
            BlockPos[] spots = new BlockPos[] {in, in.relative(inward), in.relative(inward.getClockWise()),
                in.relative(inward).relative(inward.getClockWise().getOpposite())};
            for (BlockPos spot : spots) {
                if (house.contains(spot) || spot.equals(in)) {
                    BlockPos floor = floorBelow(level, spot);
                    if (floor != null) {
                        placeDecal(level, floor, shards);
                    }
                }
            }
        }
        return best.immutable();
    }

    public static int shardsNear(ServerLevel level, BlockPos window) {
        int count = 0;
        // Box of 9 by 7 by 9, from 5 below the window to 1 above, so shards on the floor below a
        // high window still count.
        for (BlockPos p : BlockPos.betweenClosed(window.offset(-4, -5, -4), window.offset(4, 1, 4))) {
            if (level.getBlockState(p).is((Block) ModBlocks.GLASS_SHARDS.get())) {
                count++;
            }
        }
        return count;
    }

    @Nullable
    static BlockPos inside(House house, BlockPos glass) {
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos n = glass.relative(d);
            if (house.contains(n)) {
                return n;
            }
        }
        return null;
    }

    @Nullable
    static BlockPos floorBelow(ServerLevel level, BlockPos from) {
        BlockPos.MutableBlockPos p = from.mutable();
        for (int i = 0; i < 6; i++) {
            BlockPos below = p.below();
            if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                return p.immutable();
            }
            p.move(Direction.DOWN);
        }
        return null;
    }

    static void placeDecal(ServerLevel level, BlockPos pos, BlockState decal) {
        BlockState there = level.getBlockState(pos);
        // Never overwrites solid or fluid-filled cells; flag 3 updates neighbours and clients.
        if ((there.isAir() || there.canBeReplaced()) && there.getFluidState().isEmpty()
            && decal.canSurvive(level, pos)) {
            level.setBlock(pos, decal, 3);
        }
    }
}
