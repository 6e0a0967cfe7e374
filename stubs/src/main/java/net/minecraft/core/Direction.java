// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.StringRepresentable;

/** The six block faces with their unit normals. */
public enum Direction implements StringRepresentable {
    DOWN(1, -1, "down", 0, -1, 0),
    UP(0, -1, "up", 0, 1, 0),
    NORTH(3, 2, "north", 0, 0, -1),
    SOUTH(2, 0, "south", 0, 0, 1),
    WEST(5, 1, "west", -1, 0, 0),
    EAST(4, 3, "east", 1, 0, 0);

    private static final Direction[] VALUES = values(), BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int opposite, data2d, dx, dy, dz;
    private final String name;

    Direction(int opposite, int data2d, String name, int dx, int dy, int dz) {
        this.opposite = opposite; this.data2d = data2d; this.name = name;
        this.dx = dx; this.dy = dy; this.dz = dz;
    }

    public int m_122429_() { return dx; }
    public int m_122430_() { return dy; }
    public int m_122431_() { return dz; }
    public int m_122411_() { return ordinal(); }
    public int m_122416_() { return data2d; }
    public Direction m_122424_() { return VALUES[opposite]; }
    public Axis m_122434_() { return dx != 0 ? Axis.X : dy != 0 ? Axis.Y : Axis.Z; }

    /** Clockwise seen from above: north, east, south, west. */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }
    /** Yaw in degrees: south 0, west 90, north 180, east 270. */
    public float m_122435_() { return (data2d & 3) * 90.0F; }

    /**
     * Negative indices wrap with floorMod here (-1 gives EAST); Minecraft takes the absolute
     * remainder instead (-1 gives UP).
     */
    public static Direction m_122376_(int index) { return VALUES[Math.floorMod(index, 6)]; }
    /**
     * Negative indices wrap with floorMod here (-1 gives EAST); Minecraft takes the absolute
     * remainder instead (-1 gives WEST).
     */
    public static Direction m_122407_(int index) { return BY_2D[Math.floorMod(index, 4)]; }

    /** The face whose normal points most along (x, y, z); north for a zero vector. */
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float bestDot = Float.MIN_VALUE;
        for (Direction d : VALUES) {
            float dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }
    public static Direction m_122366_(double x, double y, double z) { return m_122372_((float) x, (float) y, (float) z); }

    @Override public String m_7912_() { return name; }
    @Override public String toString() { return name; }

    public enum Axis implements StringRepresentable {
        X("x"), Y("y"), Z("z");
        private final String name;
        Axis(String name) { this.name = name; }
        public boolean m_122478_() { return this == Y; }
        public boolean m_122479_() { return this != Y; }
        @Override public String m_7912_() { return name; }
        @Override public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));
        private final List<Direction> faces;
        Plane(List<Direction> faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
    }
}
