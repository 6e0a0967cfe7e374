package com.quanevio.mulberry_county.story.house;

import com.quanevio.mulberry_county.world.WorldUtil;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.ScaffoldingBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Builds a {@link House} from terrain: floods the open volume from a seed cell and stops at
 * walls. Two propagation modes:
 *
 * <ul>
 *   <li><b>Sealed</b> — any passable cell; only succeeds if the space is fully roofed and
 *       enclosed within bounds. Rooms behind doors are added when they are sealed too.
 *   <li><b>Roofed</b> — only cells with a roof overhead; used by {@link #scan} when the sealed
 *       flood fails.
 * </ul>
 */
public final class HouseScanner {

    /** Max drift from the anchor (XZ / below / above). */
    public static final int RADIUS_XZ = 24;
    public static final int DOWN = 12;
    public static final int UP = 16;
    /** Default cap on the number of flooded cells. */
    public static final int MAX_CELLS = 6144;

    private HouseScanner() {}

    /** Loads the chunks around the anchor, then scans. */
    public static House scanLoading(ServerLevel level, BlockPos anchor) {
        // r = floorDiv(24, 16) + 1 = 2, so a 5×5 square of chunks around the anchor's chunk. One
        // ring is not enough: an anchor on a chunk edge can reach 24 blocks into the second chunk
        // over.
        int r = Math.floorDiv(RADIUS_XZ, 16) + 1;
        int cx = anchor.m_123341_() >> 4, cz = anchor.m_123343_() >> 4;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (!level.m_7232_(cx + dx, cz + dz)) level.m_6325_(cx + dx, cz + dz);
            }
        }
        return scan(level, anchor);
    }

    /** Sealed scan first, roofed scan as fallback; chunks must already be loaded. */
    public static House scan(Level level, BlockPos anchor) {
        BlockPos start = anchor;
        // If the anchor cell blocks, only one other start cell is tried. The empty result still
        // uses the original anchor.
        if (!passable(level, start)) {
            start = start.m_7494_();
            if (!passable(level, start)) return House.empty(anchor);
        }
        // Bounds are measured from the anchor, not from the possibly shifted start.
        Flood sealed = floodHouse(level, anchor, start, MAX_CELLS); // main room + sealed rooms behind doors
        if (!sealed.leaked && !sealed.cells.isEmpty()) return build(level, anchor, sealed.cells, true);
        // Not sealed: fall back to the roofed cells reachable from the start, if there are at least two.
        Flood roofed = flood(level, anchor, start, true, new LongOpenHashSet(), MAX_CELLS);
        return roofed.cells.size() >= 2 ? build(level, anchor, roofed.cells, false) : House.empty(anchor);
    }

    /** Only succeeds for a fully enclosed room; otherwise null. */
    @Nullable
    public static House scanSealed(Level level, BlockPos anchor, int maxCells) {
        BlockPos start = anchor;
        if (!passable(level, start)) {
            start = start.m_7494_();
            if (!passable(level, start)) return null;
        }
        Flood sealed = floodHouse(level, anchor, start, maxCells);
        return (sealed.leaked || sealed.cells.isEmpty()) ? null : build(level, anchor, sealed.cells, true);
    }

    /** A {@link House} rebuilt around already-known interior cells, treated as enclosed. */
    public static House fromCells(Level level, BlockPos anchor, LongSet interior) {
        // An empty interior never reaches build, which would otherwise look for a fallback wall
        // with nothing to scan.
        return interior.isEmpty() ? House.empty(anchor) : build(level, anchor, interior, true);
    }

    /** Whether the flood may pass through this cell. */
    public static boolean passable(BlockGetter level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // Air is passable unless it is a broken window.
        if (s.m_60795_()) return !BrokenWindows.isBroken(level, pos);
        Block b = s.m_60734_();
        // Doors block so each flood stops at them and floodHouse can test the room behind
        // separately. Glass blocks so build can find it on the boundary as shell or window.
        if (b instanceof DoorBlock || b instanceof TrapDoorBlock || b instanceof FenceGateBlock
            || b instanceof FenceBlock || b instanceof WallBlock || b instanceof IronBarsBlock || WorldUtil.isGlass(s)) {
            return false;
        }
        // Climbable blocks are passable.
        if (b instanceof LadderBlock || b instanceof VineBlock || b instanceof ScaffoldingBlock) return true;
        // Otherwise derive from the collision shape: empty or low shapes pass, taller ones block.
        VoxelShape shape = s.m_60812_(level, pos);
        // Worked numbers: a shape topping out at 0.5 passes, while one reaching 1.0 blocks. Shapes
        // with no collision at all always pass.
        return shape.m_83281_() || shape.m_83297_(Direction.Axis.Y) <= 0.6;
    }

    /**
     * beyondDoors holds the cell just past each door met horizontally. It may hold duplicates,
     * which floodHouse filters.
     */
    private record Flood(LongSet cells, boolean leaked, List<BlockPos> beyondDoors) {}

    /** The reason for the last leaked flood ("open sky at <pos>", "out of bounds …"). */
    public static String lastLeak = "";

    /** Diagnostic: floods from a single cell and reports whether it is sealed or where it leaked. */
    public static String probeRoom(Level level, BlockPos anchor, BlockPos start) {
        // A single sealed flood with no annexes, so doors count as walls here.
        Flood f = flood(level, anchor, start, false, new LongOpenHashSet(), MAX_CELLS);
        return f.leaked ? ("leaks: " + lastLeak) : ("sealed, " + f.cells.size() + " cells");
    }

    /**
     * Sealed flood of the main room, then of the rooms behind its doors: a room behind a door is
     * added only when it is sealed itself and the total stays within maxCells.
     */
    private static Flood floodHouse(Level level, BlockPos anchor, BlockPos start, int maxCells) {
        LongOpenHashSet house = new LongOpenHashSet();
        // The known-set is still empty here, so the main room floods unhindered.
        Flood main = flood(level, anchor, start, false, house, maxCells);
        if (main.leaked) return main;
        // Annex floods skip cells already in the house instead of re-flooding them. A door leading
        // back into the house therefore yields nothing new.
        house.addAll(main.cells);
        ArrayDeque<BlockPos> behind = new ArrayDeque<>(main.beyondDoors);
        // One door can be reached from several cells. tried keeps each cell beyond a door flooded
        // at most once.
        LongOpenHashSet tried = new LongOpenHashSet();
        while (behind.isEmpty() == false) {
            BlockPos bPos = behind.poll();
            long key = bPos.m_121878_();
            if (house.contains(key) || tried.add(key) == false || passable(level, bPos) == false) continue;
            Flood annex = flood(level, anchor, bPos, false, house, maxCells);
            // A leaked annex adds no cells. Its own doors are not followed either.
            if (annex.leaked) continue; // open behind this door — not part of the house
            // The annex flood caps only its own size; the combined total is checked here.
            if (house.size() + annex.cells.size() > maxCells) continue;
            house.addAll(annex.cells);
            // Doors found in an accepted annex are queued too, so chains of sealed rooms are
            // collected.
            behind.addAll(annex.beyondDoors);
        }
        // All doors are processed by now, so none are passed on.
        return new Flood(house, false, List.of());
    }

    private static Flood flood(Level level, BlockPos anchor, BlockPos start, boolean roofedOnly,
                               LongSet known, int maxCells) {
        LongOpenHashSet visited = new LongOpenHashSet();
        List<BlockPos> beyond = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // In roofed mode an unroofed start counts as leaked with no cells.
        if (roofedOnly && WorldUtil.isRoofed(level, start) == false) return new Flood(visited, true, beyond);
        // The start is taken without a bounds or passable check; callers pass a passable cell.
        visited.add(start.m_121878_());
        queue.add(start);
        boolean leaked = false;
        loop: while (queue.isEmpty() == false) {
            BlockPos cur = queue.poll();
            // Checked when a cell is dequeued, so any unroofed cell in a sealed flood, including
            // the start, fails the whole flood.
            if (roofedOnly == false && WorldUtil.isRoofed(level, cur) == false) {
                leaked = true;
                lastLeak = "open sky at " + cur;
                break;
            }
            for (Direction dir : Direction.values()) {
                BlockPos nb = cur.m_121945_(dir);
                long key = nb.m_121878_();
                // Known cells are neither flooded nor treated as a leak.
                if (visited.contains(key) || known.contains(key)) continue;
                int dx = nb.m_123341_() - anchor.m_123341_(), dy = nb.m_123342_() - anchor.m_123342_(), dz = nb.m_123343_() - anchor.m_123343_();
                // Worked example: with the anchor at y = 64, cells from y = 52 to 80 are in
                // bounds, and up to 24 blocks away on X and Z.
                boolean inBounds = Math.abs(dx) <= RADIUS_XZ && Math.abs(dz) <= RADIUS_XZ && dy >= -DOWN && dy <= UP;
                if (inBounds == false || level.m_46749_(nb) == false) {
                    // sealed floods leak through a passable cell that is unloaded or out of bounds;
                    // roofed floods treat it as a wall
                    if (roofedOnly == false && passable(level, nb)) {
                        leaked = true;
                        lastLeak = (inBounds ? "unloaded " : "out of bounds ") + nb;
                        break loop;
                    }
                    continue;
                }
                if (passable(level, nb) == false) {
                    // Sealed floods note the cell beyond a door met horizontally, to flood the room behind it.
                    if (roofedOnly == false && dir.m_122434_().m_122479_()) {
                        BlockState s = level.m_8055_(nb);
                        // Only the one cell straight past the door is queued. A room reached only
                        // diagonally behind it is not.
                        if (s.m_60734_() instanceof DoorBlock) beyond.add(nb.m_121945_(dir).m_7949_());
                    }
                    continue;
                }
                // An unroofed cell is skipped, not counted as a leak, so roofed floods just stop
                // at the open edge.
                if (roofedOnly && WorldUtil.isRoofed(level, nb) == false) continue; // unroofed but passable: skip, don't flood past
                visited.add(key);
                queue.add(nb);
                // Checked after adding, so a too-big flood returns maxCells + 1 cells. With 6144
                // it stops at the 6145th.
                if (visited.size() > maxCells) {
                    leaked = true;
                    lastLeak = "too big at " + nb;
                    break loop;
                }
            }
        }
        // Cells are returned even when leaked; callers must check the flag.
        return new Flood(visited, leaked, beyond);
    }

    private static House build(Level level, BlockPos anchor, LongSet interior, boolean enclosed) {
        Map<BlockPos, Direction> windows = new LinkedHashMap<>();
        Set<BlockPos> shellGlass = new HashSet<>();
        Map<BlockPos, House.DoorInfo> doors = new LinkedHashMap<>();        // doors on the boundary
        Map<BlockPos, House.DoorInfo> insideDoors = new LinkedHashMap<>();  // doors with interior on both sides
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (var it = interior.iterator(); it.hasNext();) {
            long key = it.next();
            m.m_122188_(key);
            for (Direction dir : Direction.values()) {
                BlockPos nb = m.m_121945_(dir);
                // Only neighbours outside the interior are examined, which limits doors and glass
                // to the boundary.
                if (interior.contains(nb.m_121878_())) continue;
                BlockState s = level.m_8055_(nb);
                if (s.m_60734_() instanceof DoorBlock) {
                    // Both door halves map to the lower one, so a door is recorded once.
                    BlockPos lower = s.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? nb.m_7495_() : nb.m_7949_();
                    if (doors.containsKey(lower) || insideDoors.containsKey(lower)) continue;
                    House.DoorInfo d = doorInfo(level, lower, interior);
                    if (d != null) (isInsideDoor(lower, level, interior) ? insideDoors : doors).put(lower, d);
                } else if (WorldUtil.isGlass(s)) {
                    shellGlass.add(nb.m_7949_());
                    if (dir.m_122434_().m_122479_()) {
                        BlockPos out = nb.m_121945_(dir);
                        // A window needs a horizontal face and a passable non-interior cell beyond
                        // the glass. Glass above or below goes only into shellGlass.
                        if (interior.contains(out.m_121878_()) == false && passable(level, out) && windows.containsKey(nb) == false) {
                            windows.put(nb.m_7949_(), dir); // first direction found wins
                        }
                    }
                }
            }
        }
        // prefer doors on the boundary; fall back to inside doors when there are none
        List<House.DoorInfo> doorList = new ArrayList<>(doors.values());
        if (doorList.isEmpty()) doorList.addAll(insideDoors.values());
        // No doors at all: use the nearest wall with open space beyond it, marked as not a real door.
        if (doorList.isEmpty()) {
            House.DoorInfo fb = fallbackWall(level, anchor, interior);
            if (fb != null) doorList.add(fb);
        }
        return new House(anchor, interior, enclosed, windows, new ArrayList<>(shellGlass), doorList, group(windows));
    }

    /** A door whose two sides are both interior cells. */
    private static boolean isInsideDoor(BlockPos lower, Level level, LongSet interior) {
        BlockState s = level.m_8055_(lower);
        // The door's two sides lie along its facing axis.
        Direction facing = s.m_61143_(DoorBlock.f_52726_);
        return interior.contains(lower.m_121945_(facing).m_121878_())
            && interior.contains(lower.m_121945_(facing.m_122424_()).m_121878_());
    }

    private static House.DoorInfo doorInfo(Level level, BlockPos lower, LongSet interior) {
        BlockState s = level.m_8055_(lower);
        if (s.m_60734_() instanceof DoorBlock == false) return null;
        Direction facing = s.m_61143_(DoorBlock.f_52726_);
        BlockPos a = lower.m_121945_(facing), b = lower.m_121945_(facing.m_122424_());
        boolean aIn = interior.contains(a.m_121878_()), bIn = interior.contains(b.m_121878_());
        Direction outward;
        // Outward points away from the interior side. Example: interior behind the facing and not
        // in front gives outward = facing.
        if (bIn && aIn == false) outward = facing;
        else if (aIn && bIn == false) outward = facing.m_122424_();
        else outward = !WorldUtil.isRoofed(level, a) ? facing : facing.m_122424_();
        // true marks a real door. fallbackWall uses false.
        return new House.DoorInfo(lower, outward, true);
    }

    /** Fallback door: the wall nearest the anchor, next to an interior cell within one block of the
     *  anchor's height, with passable space beyond it. */
    private static House.DoorInfo fallbackWall(Level level, BlockPos anchor, LongSet interior) {
        House.DoorInfo best = null;
        double bestDist = Double.MAX_VALUE;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (var it = interior.iterator(); it.hasNext();) {
            m.m_122188_(it.next());
            if (Math.abs(m.m_123342_() - anchor.m_123342_()) > 1) continue; // only cells near the anchor's floor
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos wall = m.m_121945_(dir);
                if (interior.contains(wall.m_121878_()) || passable(level, wall)) continue;
                BlockPos out = wall.m_121945_(dir);
                if (interior.contains(out.m_121878_()) || passable(level, out) == false) continue; // need open space beyond
                double d = wall.m_123331_(anchor);
                // Strict less-than keeps the first candidate found on ties.
                if (d < bestDist) { bestDist = d; best = new House.DoorInfo(wall.m_7949_(), dir, false); }
            }
        }
        return best;
    }

    /** Merge adjacent window blocks that share an outward direction into groups of at most 64 blocks. */
    private static List<House.WindowGroup> group(Map<BlockPos, Direction> windows) {
        List<House.WindowGroup> groups = new ArrayList<>();
        Set<BlockPos> done = new HashSet<>();
        for (var e : windows.entrySet()) {
            if (done.contains(e.getKey())) continue;
            Direction outward = e.getValue();
            House.WindowGroup g = new House.WindowGroup(outward);
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(e.getKey());
            done.add(e.getKey());
            // poll takes from the head and add appends at the tail, so the group grows
            // breadth-first from its first window until the 64-block cap.
            while (queue.isEmpty() == false && g.blocks().size() < 64) {
                BlockPos bPos = queue.poll();
                g.add(bPos);
                for (Direction d : new Direction[] {Direction.UP, Direction.DOWN,
                    outward.m_122427_(), outward.m_122428_()}) {
                    BlockPos nb = bPos.m_121945_(d);
                    if (done.contains(nb)) continue;
                    Direction nbOut = windows.get(nb);
                    // A missing entry is null and never matches, so only windows with the same
                    // outward direction join.
                    if (nbOut == outward) {
                        done.add(nb);
                        queue.add(nb);
                    }
                }
            }
            groups.add(g);
        }
        return groups;
    }
}
