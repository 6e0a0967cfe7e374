// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** An integer block position; equal when x, y and z are equal (a MutableBlockPos too). */
public class BlockPos implements Comparable<BlockPos> {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    // asLong packing: 26 bits x, 26 bits z, 12 bits y (x high, then z, then y low).
    private static final int XZ_BITS = 26, Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;
    private static final int Z_SHIFT = Y_BITS, X_SHIFT = Y_BITS + XZ_BITS;

    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? m_7949_() : new BlockPos(x + dx, y + dy, z + dz);
    }
    public BlockPos m_121955_(BlockPos o) { return m_7918_(o.x, o.y, o.z); }
    public BlockPos m_121996_(BlockPos o) { return m_7918_(-o.x, -o.y, -o.z); }
    public BlockPos m_7494_() { return m_6630_(1); }
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }
    public BlockPos m_7495_() { return m_6625_(1); }
    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); }
    public BlockPos m_122012_() { return m_5484_(Direction.NORTH, 1); }
    public BlockPos m_122019_() { return m_5484_(Direction.SOUTH, 1); }
    public BlockPos m_122024_() { return m_5484_(Direction.WEST, 1); }
    public BlockPos m_122025_(int n) { return m_5484_(Direction.WEST, n); }
    public BlockPos m_122029_() { return m_5484_(Direction.EAST, 1); }
    public BlockPos m_122030_(int n) { return m_5484_(Direction.EAST, n); }
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }
    public BlockPos m_5484_(Direction d, int n) {
        return n == 0 ? m_7949_() : new BlockPos(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n);
    }

    public BlockPos m_7949_() { return this; }
    public MutableBlockPos m_122032_() { return new MutableBlockPos(x, y, z); }

    public double m_123331_(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** Squared distance from this block's centre to the point. */
    public double m_203193_(Vec3 v) {
        double dx = x + 0.5 - v.f_82479_, dy = y + 0.5 - v.f_82480_, dz = z + 0.5 - v.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
    /**
     * Sums exact int differences. The game's Vec3i casts each difference to float before adding,
     * which can round once the sum passes 2^24.
     */
    public int m_123333_(BlockPos o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }
    public boolean m_123314_(BlockPos o, double distance) { return m_123331_(o) < distance * distance; }

    public long m_121878_() { return ((x & XZ_MASK) << X_SHIFT) | ((z & XZ_MASK) << Z_SHIFT) | (y & Y_MASK); }
    public static int m_121983_(long packed) { return (int) (packed << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS)); }
    public static int m_122008_(long packed) { return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)); }
    public static int m_122015_(long packed) { return (int) (packed << (64 - Z_SHIFT - XZ_BITS) >> (64 - XZ_BITS)); }
    public static BlockPos m_122022_(long packed) { return new BlockPos(m_121983_(packed), m_122008_(packed), m_122015_(packed)); }

    public static BlockPos m_274446_(Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }

    /** Every position in the box spanned by a and b (inclusive); one mutable cursor is handed out. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        return () -> new Iterator<>() {
            final MutableBlockPos cursor = new MutableBlockPos();
            int i = 0;
            final int sx = x1 - x0 + 1, sy = y1 - y0 + 1;
            final long total = (long) sx * sy * (z1 - z0 + 1);
            public boolean hasNext() { return i < total; }
            public BlockPos next() {
                if (!hasNext()) throw new NoSuchElementException();
                int n = i++;
                return cursor.m_122178_(x0 + n % sx, y0 + (n / sx) % sy, z0 + n / (sx * sy));
            }
        };
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Returns -1, 0 or 1. The game's Vec3i returns the raw coordinate difference, which has the
     * same sign unless the subtraction overflows.
     */
    @Override public int compareTo(BlockPos o) {
        return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }

        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public MutableBlockPos m_122188_(long packed) { return m_122178_(m_121983_(packed), m_122008_(packed), m_122015_(packed)); }
        public MutableBlockPos m_122173_(Direction d) { return m_122184_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }
            public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(x + dx, y + dy, z + dz); }
        public MutableBlockPos m_142448_(int y) { this.y = y; return this; }
    }
}
