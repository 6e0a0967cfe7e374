package com.quanevio.mulberry_county.story.house;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;

/**
 * A house's interior cells together with its windows, doors, grouped windows and cached bounds.
 */
public final class House {

    /** A doorway cell and the direction that leads outside. */
    public record DoorInfo(BlockPos pos, Direction outward, boolean realDoor) {
        /** The cell just outside the doorway. */
        public BlockPos outsideCell() {
            return this.pos.m_121945_(this.outward);
        }

        /** The cell just inside the doorway. */
        public BlockPos insideCell() {
            return this.pos.m_121945_(this.outward.m_122424_());
        }

        /** Where a knock sounds: just past the doorway toward the outside. */
        public Vec3 knockPos() {
            // The horizontal offset is 0.55 times the outward direction's x and z, and the height
            // offset is 0.4.
            return Vec3.m_82512_(this.pos).m_82520_(this.outward.m_122429_() * 0.55, 0.4, this.outward.m_122431_() * 0.55);
        }
    }

    /** Glass blocks of one window that share an outward direction. */
    public static final class WindowGroup {
        private final List<BlockPos> blocks = new ArrayList<>();
        private final Direction outward;

        WindowGroup(Direction outward) {
            this.outward = outward;
        }

        void add(BlockPos pos) {
            this.blocks.add(pos.m_7949_());
        }

        public List<BlockPos> blocks() {
            return this.blocks;
        }

        public Direction outward() {
            return this.outward;
        }

        /** The clockwise direction from outward: right along the wall when looking out from inside. */
        public Direction insideRight() {
            return this.outward.m_122427_();
        }

        /**
         * With no blocks this returns Integer.MAX_VALUE.
         */
        public int bottomY() {
            int y = Integer.MAX_VALUE;
            for (BlockPos p : this.blocks) {
                y = Math.min(y, p.m_123342_());
            }
            return y;
        }

        /**
         * With no blocks this returns Integer.MIN_VALUE.
         */
        public int topY() {
            int y = Integer.MIN_VALUE;
            for (BlockPos p : this.blocks) {
                y = Math.max(y, p.m_123342_());
            }
            return y;
        }

        /** Average of the block centers. */
        public Vec3 center() {
            double x = 0;
            double y = 0;
            double z = 0;
            for (BlockPos p : this.blocks) {
                x += p.m_123341_() + 0.5;
                y += p.m_123342_() + 0.5;
                z += p.m_123343_() + 0.5;
            }
            // Dividing by at least 1 avoids division by zero, so an empty group yields (0, 0, 0).
            int n = Math.max(1, this.blocks.size());
            return new Vec3(x / n, y / n, z / n);
        }

        /** The center moved 0.6 blocks to the outside. */
        public Vec3 outerCenter() {
            // Only x and z move. The height stays at the center's.
            return center().m_82520_(this.outward.m_122429_() * 0.6, 0, this.outward.m_122431_() * 0.6);
        }

        /** The bottom-row block furthest left (left = true) or right (left = false) along {@link #insideRight()}. */
        public BlockPos bottomCorner(boolean left) {
            Direction right = insideRight();
            int bottom = bottomY();
            BlockPos best = null;
            int bestScore = 0;
            for (BlockPos p : this.blocks) {
                if (p.m_123342_() != bottom) {
                    continue;
                }
                // The score projects the block onto the right direction. For example, with right =
                // east, blocks at x 4 and x 6 score 4 and 6, so left picks x 4.
                int score = p.m_123341_() * right.m_122429_() + p.m_123343_() * right.m_122431_();
                // The comparison is strict, so on equal scores the first block in list order is
                // kept.
                if (best == null || (left ? score < bestScore : score > bestScore)) {
                    best = p;
                    bestScore = score;
                }
            }
            // best is null only when blocks is empty, and then get(0) has no element to return.
            // Callers need a non-empty group.
            return best == null ? this.blocks.get(0) : best;
        }
    }

    private final BlockPos anchor;
    private final LongSet interior;
    private final boolean enclosed;
    private final Map<BlockPos, Direction> windows;
    private final List<BlockPos> shellGlass;
    private final List<DoorInfo> doors;
    private final List<WindowGroup> windowGroups;
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;
    /** A pinned main door, or null to choose one from the doors. */
    @Nullable
    private DoorInfo front;

    House(BlockPos anchor, LongSet interior, boolean enclosed,
          Map<BlockPos, Direction> windows, List<BlockPos> shellGlass, List<DoorInfo> doors, List<WindowGroup> windowGroups) {
        this.anchor = anchor.m_7949_();
        this.interior = interior;
        this.enclosed = enclosed;
        this.windows = windows;
        this.shellGlass = shellGlass;
        this.doors = doors;
        this.windowGroups = windowGroups;
        // The bounds are inclusive minimum and maximum coordinates over all interior cells.
        int x0 = Integer.MAX_VALUE;
        int y0 = Integer.MAX_VALUE;
        int z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE;
        int y1 = Integer.MIN_VALUE;
        int z1 = Integer.MIN_VALUE;
        for (LongIterator it = interior.iterator(); it.hasNext(); ) {
            long l = it.nextLong();
            int x = BlockPos.m_121983_(l);
            int y = BlockPos.m_122008_(l);
            int z = BlockPos.m_122015_(l);
            x0 = Math.min(x0, x);
            y0 = Math.min(y0, y);
            z0 = Math.min(z0, z);
            x1 = Math.max(x1, x);
            y1 = Math.max(y1, y);
            z1 = Math.max(z1, z);
        }
        // Empty house: single-cell bounds at the anchor.
        if (interior.isEmpty()) {
            x0 = x1 = anchor.m_123341_();
            y0 = y1 = anchor.m_123342_();
            z0 = z1 = anchor.m_123343_();
        }
        this.minX = x0;
        this.minY = y0;
        this.minZ = z0;
        this.maxX = x1;
        this.maxY = y1;
        this.maxZ = z1;
    }

    /** A house with no interior, doors or windows. */
    static House empty(BlockPos anchor) {
        // An empty house reports isValid false and isEnclosed false. mainDoor and nearestDoor
        // return null for it.
        return new House(anchor, new LongOpenHashSet(), false, Collections.emptyMap(), List.of(), List.of(), List.of());
    }

    public BlockPos anchor() {
        return this.anchor;
    }

    /** True when the house has any interior cells. */
    public boolean isValid() {
        return !this.interior.isEmpty();
    }

    public boolean isEnclosed() {
        return this.enclosed;
    }

    public int size() {
        return this.interior.size();
    }

    public boolean contains(BlockPos pos) {
        return this.interior.contains(pos.m_121878_());
    }

    /**
     * True if any cell in the 3x3 columns around the feet, from one below to two above, is interior.
     */
    public boolean isInside(BlockPos feet) {
        if (this.interior.isEmpty()) {
            return false;
        }
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // This checks 4 layers of 9 columns, 36 cells in all. A position beside, just above or
        // just below an interior cell counts as inside.
        for (int dy = -1; dy <= 2; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    p.m_122178_(feet.m_123341_() + dx, feet.m_123342_() + dy, feet.m_123343_() + dz);
                    if (this.interior.contains(p.m_121878_())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Window glass positions with their outward side. */
    public Map<BlockPos, Direction> windows() {
        return this.windows;
    }

    public List<BlockPos> shellGlass() {
        return this.shellGlass;
    }

    /** The window glass grouped into separate windows. */
    public List<WindowGroup> windowGroups() {
        return this.windowGroups;
    }

    public List<DoorInfo> doors() {
        return this.doors;
    }

    public boolean hasRealDoor() {
        for (DoorInfo d : this.doors) {
            if (d.realDoor()) {
                return true;
            }
        }
        return false;
    }

    /** The first interior cell holding a bed, or null. */
    @Nullable
    public BlockPos findBed(Level level) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The set's iteration order decides which bed is returned when there are several.
        for (LongIterator it = this.interior.iterator(); it.hasNext(); ) {
            p.m_122188_(it.nextLong());
            if (level.m_8055_(p).m_60734_() instanceof BedBlock) {
                return p.m_7949_();
            }
        }
        return null;
    }

    /** Pin the main door to the real door at this lower position, if there is one. */
    void setFrontDoor(BlockPos lower) {
        // Only real doors can be pinned. If nothing matches, front keeps its previous value.
        for (DoorInfo d : this.doors) {
            if (d.realDoor() && d.pos().equals(lower)) {
                this.front = d;
                return;
            }
        }
    }

    /** The pinned front door, else real doors first, then the lowest, then the one nearest to {@code to}. */
    @Nullable
    public DoorInfo mainDoor(BlockPos to) {
        // A pinned door wins whatever the value of to.
        if (this.front != null) {
            return this.front;
        }
        DoorInfo best = null;
        for (DoorInfo d : this.doors) {
            if (best == null) {
                best = d;
                continue;
            }
            // The ranking goes: a real door beats a doorway without one, then the lower y wins,
            // then the smaller m_123331_ value against to. A full tie keeps the earlier door. With
            // no doors and nothing pinned, the result is null.
            boolean better = d.realDoor() != best.realDoor()
                ? d.realDoor()
                : d.pos().m_123342_() != best.pos().m_123342_()
                    ? d.pos().m_123342_() < best.pos().m_123342_()
                    : d.pos().m_123331_(to) < best.pos().m_123331_(to);
            if (better) {
                best = d;
            }
        }
        return best;
    }

    /** The door closest to the given position, or null if there are none. */
    @Nullable
    public DoorInfo nearestDoor(BlockPos to) {
        DoorInfo best = null;
        double bestDist = Double.MAX_VALUE;
        for (DoorInfo d : this.doors) {
            // The comparison is strict, so equal distances keep the earlier door. An empty list
            // returns null.
            double dist = d.pos().m_123331_(to);
            if (dist < bestDist) {
                bestDist = dist;
                best = d;
            }
        }
        return best;
    }

    public int minX() {
        return this.minX;
    }

    public int minY() {
        return this.minY;
    }

    public int minZ() {
        return this.minZ;
    }

    public int maxX() {
        return this.maxX;
    }

    public int maxY() {
        return this.maxY;
    }

    public int maxZ() {
        return this.maxZ;
    }
}
