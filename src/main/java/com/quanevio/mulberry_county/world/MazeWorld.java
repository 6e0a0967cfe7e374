package com.quanevio.mulberry_county.world;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Shared world geometry for the maze plots: a fixed-seed 20x20 layout built
 *  out of bedrock, with an escape room attached to one of its outer walls. */
public final class MazeWorld {

    /** Maze cells per side. */
    public static final int CELLS = 20;
    /** Distance between wall lines; each cell has a 2-block-wide interior. */
    public static final int PITCH = 3;
    /** Maze footprint in blocks: CELLS*PITCH + 1. */
    public static final int SIZE = CELLS * PITCH + 1;
    /** Spacing between plots along X. */
    public static final int PLOT_SPACING = 1024;

    public static final int FLOOR_Y = 64;
    public static final int WALL_HEIGHT = 3;
    /** Fixed layout seed -- identical across plots and restarts. */
    public static final long SEED = 8770623415013L;

    /**
     * The order of this array drives the shuffle input in generate and the tie-break in startYaw
     * and placeTorches, so reordering it changes the whole layout.
     */
    private static final Direction[] DIRECTIONS =
            { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };
    /** Generated lazily on first use. */
    private static Layout layout;

    /** Escape-room interior dimensions. */
    public static final int ROOM_WIDTH = 5;   // blocks across the door side
    public static final int ROOM_DEPTH = 5;   // blocks away from the maze
    private static final int ROOM_BAND = 8;   // margin cleared around the maze

    /**
     * Static helpers only; never instantiated.
     */
    private MazeWorld() {}

    /** The generated maze topology. openEast[x][z]: passage between maze cell
     *  (x,z) and (x+1,z). openSouth[x][z]: between (x,z) and (x,z+1). */
    public record Layout(boolean[][] openEast, boolean[][] openSouth) {
        /** Is the wall of maze cell (x,z) facing {@code dir} an opening? */
        public boolean open(int x, int z, Direction dir) {
            // Passages along the outer border are never stored, so the bounds guards report them
            // closed. Any non-horizontal direction is also closed.
            return switch (dir) {
                case EAST -> x < CELLS - 1 && openEast[x][z];
                case WEST -> x > 0 && openEast[x - 1][z];
                case SOUTH -> z < CELLS - 1 && openSouth[x][z];
                case NORTH -> z > 0 && openSouth[x][z - 1];
                default -> false;
            };
        }
    }

    /** The layout, generated once per server lifetime (fixed seed). */
    public static synchronized Layout layout() {
        // Synchronized so concurrent first callers share one instance and generate runs once.
        if (layout == null) layout = generate();
        return layout;
    }

    /** Randomized depth-first backtracker over the cell grid, starting at the
     *  center cell: full coverage, exactly one path between any two cells. */
    private static Layout generate() {
        // Random and Collections.shuffle are deterministic for a given seed, so every plot and
        // restart gets the same maze.
        Random random = new Random(SEED);
        boolean[][] east = new boolean[CELLS][CELLS];
        boolean[][] south = new boolean[CELLS][CELLS];
        boolean[][] seen = new boolean[CELLS][CELLS];
        Deque<int[]> stack = new ArrayDeque<>();
        final int start = CELLS / 2;
        stack.push(new int[]{ start, start });
        seen[start][start] = true;
        while (!stack.isEmpty()) {
            // The cell is only peeked, not popped. It stays on the stack until none of its
            // neighbours is unvisited, and its options are recomputed each pass because earlier
            // steps may have visited some of them.
            int[] cell = stack.peek();
            List<Direction> options = new ArrayList<>();
            for (Direction d : DIRECTIONS) {
                int nx = cell[0] + d.m_122429_(), nz = cell[1] + d.m_122431_();
                if (nx >= 0 && nz >= 0 && nx < CELLS && nz < CELLS && !seen[nx][nz]) {
                    options.add(d);
                }
            }
            if (options.isEmpty()) {
                stack.pop();
                continue;
            }
            Collections.shuffle(options, random);
            // Only one neighbour is taken per pass. Exactly one wall is opened for each newly seen
            // cell, which keeps the maze a spanning tree.
            Direction d = options.get(0);
            int nx = cell[0] + d.m_122429_(), nz = cell[1] + d.m_122431_();
            switch (d) {
                case EAST -> east[cell[0]][cell[1]] = true;
                // West and north openings are stored on the neighbour, since openEast and
                // openSouth only record the east and south side of a cell.
                case WEST -> east[nx][nz] = true;
                case SOUTH -> south[cell[0]][cell[1]] = true;
                default -> south[nx][nz] = true;  // NORTH
            }
            seen[nx][nz] = true;
            stack.push(new int[]{ nx, nz });
        }
        return new Layout(east, south);
    }

    /** The (0,0) corner of a plot's maze. */
    public static BlockPos origin(int plot) {
        return new BlockPos(plot * PLOT_SPACING, FLOOR_Y, 0);
    }

    /** The spawn point: center of the middle maze cell, standing on the floor. */
    public static Vec3 start(int plot) {
        BlockPos o = origin(plot);
        int c = CELLS / 2;
        // With c = 10 the offset is 2 + 30 = 32. Cell 10's interior is blocks 31 and 32, between
        // the wall lines at 30 and 33, so 32.0 is its centre.
        return new Vec3(o.m_123341_() + 2 + c * PITCH, FLOOR_Y + 1.0, o.m_123343_() + 2 + c * PITCH);
    }

    /** Yaw that looks down the spawn cell's first open passage -- North, East,
     *  South, West in that order. */
    public static float startYaw() {
        int c = CELLS / 2;
        for (Direction d : DIRECTIONS) {
            if (layout().open(c, c, d)) {
                return d.m_122435_();
            }
        }
        // Not reached while CELLS > 1, because the first carve always opens a side of the start
        // cell.
        return 0f;
    }

    /** Samples bedrock at three points of the plot's shell. */
    public static boolean isBuilt(ServerLevel level, int plot) {
        BlockPos o = origin(plot);
        // Floor corner, ceiling above it, and the opposite floor corner.
        return level.m_8055_(o).m_60713_(Blocks.f_50752_)
                && level.m_8055_(o.m_6630_(WALL_HEIGHT + 1)).m_60713_(Blocks.f_50752_)
                && level.m_8055_(o.m_7918_(SIZE - 1, 0, SIZE - 1)).m_60713_(Blocks.f_50752_);
    }

    /** Build the maze: bedrock floor and ceiling, bedrock walls from the
     *  layout, air in the corridors, then wall torches. Skipped when the plot
     *  already looks built. */
    public static void build(ServerLevel level, int plot) {
        BlockPos o = origin(plot);
        // Make sure every chunk the maze touches (plus a margin) is loaded.
        for (int cx = (o.m_123341_() >> 4) - 1; cx <= ((o.m_123341_() + SIZE) >> 4) + 1; cx++) {
            for (int cz = (o.m_123343_() >> 4) - 1; cz <= ((o.m_123343_() + SIZE) >> 4) + 1; cz++) {
                level.m_6325_(cx, cz);
            }
        }
        // Both checks must pass. A plot whose three sampled corners are intact but whose floor has
        // a gap is rebuilt in full.
        if (isBuilt(level, plot) && floorComplete(level, plot)) return;
        Layout maze = layout();
        BlockState bedrock = Blocks.f_50752_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                boolean wall = isWall(maze, x, z);
                // The floor, the corridor or wall column, and the ceiling are written for every
                // column, so a rebuild also overwrites any changes made inside the maze.
                level.m_7731_(p.m_122178_(o.m_123341_() + x, FLOOR_Y, o.m_123343_() + z), bedrock, 2);
                for (int y = 1; y <= WALL_HEIGHT; y++) {
                    level.m_7731_(p.m_122178_(o.m_123341_() + x, FLOOR_Y + y, o.m_123343_() + z),
                            wall ? bedrock : air, 2);
                }
                level.m_7731_(p.m_122178_(o.m_123341_() + x, FLOOR_Y + WALL_HEIGHT + 1, o.m_123343_() + z),
                        bedrock, 2);
            }
        }
        // Torches go in after the air pass, which would otherwise erase them.
        placeTorches(level, o, maze);
    }

    /** The shared wall-membership rule: wall-line crossings are always solid,
     *  cell interiors always open, and wall segments follow the layout, with
     *  the outer border closed. */
    public static boolean isWall(Layout maze, int x, int z) {
        // With PITCH 3 the lines sit at 0, 3, ..., 60. Column 60 gives index 20 == CELLS, which is
        // the closed east border.
        boolean lx = x % PITCH == 0, lz = z % PITCH == 0;
        if (lx && lz) return true;
        if (!lx && !lz) return false;
        if (lx) {   // the wall between maze cells (column - 1, row) and (column, row)
            int column = x / PITCH, row = z / PITCH;
            return column == 0 || column == CELLS || !maze.openEast()[column - 1][row];
        }
        // Example: (x=4, z=3) is a horizontal segment with south = 1 and column = 1, so it is
        // solid unless openSouth[1][0] is set.
        int south = z / PITCH, column = x / PITCH;
        return south == 0 || south == CELLS || !maze.openSouth()[column][south - 1];
    }

    // ---- Escape-room structures ----

    /** An escape room: the door in the maze's outer wall, the direction
     *  leading out of the maze, the chest, and the room's interior box. */
    public record Room(BlockPos door, Direction out, BlockPos chest, AABB inside) {

        /** A point just inside the maze, in front of the door. */
        public Vec3 mazeSide() {
            // 1.1 blocks back from the door against out, so the point lies in the corridor cell
            // behind the door and not in the doorway.
            return Vec3.m_82512_(door).m_82520_(out.m_122429_() * -1.1, 0.4, out.m_122431_() * -1.1);
        }

        /** Whether the position is inside the room, also counting a position
         *  a hair below the interior box. */
        public boolean contains(Vec3 eye) {
            return inside.m_82390_(eye)
                    || inside.m_82393_(eye.f_82479_, eye.f_82480_ + 0.01, eye.f_82481_);
        }
    }

    /** Clear the area around the maze, then build one room against a random
     *  outer wall: a yellow shell with a door through the maze wall, a chest
     *  facing the door, and light blocks under the ceiling. */
    public static Room placeRoom(ServerLevel level, int plot, RandomSource random) {
        BlockPos o = origin(plot);
        // The band must stay larger than the room footprint. Rooms reach ROOM_DEPTH + 2 = 7 blocks
        // out and ROOM_BAND is 8, so every earlier room is fully removed.
        clearRooms(level, o);
        // Door position along the wall: a random cell away from the corners.
        int cell = 2 + random.m_188503_(CELLS - 4);
        // 1 + cell * PITCH (+0 or +1) picks one of the two interior blocks of that cell, so the
        // door opens into a corridor and not onto a wall line.
        int along = 1 + cell * PITCH + random.m_188503_(2);
        Direction out = DIRECTIONS[random.m_188503_(DIRECTIONS.length)];
        BlockPos door = switch (out) {
            case EAST -> o.m_7918_(SIZE - 1, 1, along);
            case WEST -> o.m_7918_(0, 1, along);
            case NORTH -> o.m_7918_(along, 1, 0);
            default -> o.m_7918_(along, 1, SIZE - 1);  // SOUTH
        };
        Direction right = out.m_122427_();
        BlockState yellow = Blocks.f_50494_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockPos floor = door.m_7495_();
        // Depth 1 and ROOM_DEPTH + 2 are the front and back walls, and |a| == 3 are the side
        // walls, leaving a 5x5 interior at depths 2..6. y 0 and 4 line up with the maze floor and
        // ceiling.
        for (int d = 1; d <= ROOM_DEPTH + 2; d++) {
            for (int a = -(ROOM_WIDTH / 2 + 1); a <= ROOM_WIDTH / 2 + 1; a++) {
                for (int y = 0; y <= WALL_HEIGHT + 1; y++) {
                    BlockPos p = floor.m_5484_(out, d).m_5484_(right, a).m_6630_(y);
                    // Leave a two-high doorway in the wall facing the maze.
                    boolean carve = d == 1 && a == 0 && (y == 1 || y == 2);
                    boolean shell = !carve && (d == 1 || d == ROOM_DEPTH + 2
                            || Math.abs(a) == ROOM_WIDTH / 2 + 1 || y == 0 || y == WALL_HEIGHT + 1);
                    level.m_7731_(p, shell ? yellow : air, 2);
                }
            }
        }
        BlockState doorState = Blocks.f_50488_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, out)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT);
        level.m_7731_(door, doorState.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 2);
        level.m_7731_(door.m_7494_(), doorState.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 2);
        // Chest in the middle of the room, facing the door.
        BlockPos chest = door.m_5484_(out, 4);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, out.m_122424_()), 2);
        for (int d : new int[]{ 2, 6 }) {
            for (int a : new int[]{ -2, 2 }) {
                // Light blocks sit at y 3, the top interior row, in the four corners of the
                // interior.
                level.m_7731_(floor.m_5484_(out, d).m_5484_(right, a).m_6630_(WALL_HEIGHT),
                        Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 13), 2);
            }
        }
        // Interior box: from the doorway row to the back wall, floor to ceiling.
        BlockPos c0 = floor.m_5484_(out, 1).m_5484_(right, -2).m_7494_();
        // The box covers depth 1 to 6 and width -2..2. min and max keep it valid whichever way out
        // and right point, and the +1 turns block coordinates into the far faces.
        BlockPos c1 = floor.m_5484_(out, 6).m_5484_(right, 2).m_6630_(WALL_HEIGHT);
        AABB inside = new AABB(Math.min(c0.m_123341_(), c1.m_123341_()), c0.m_123342_(),
                Math.min(c0.m_123343_(), c1.m_123343_()), Math.max(c0.m_123341_(), c1.m_123341_()) + 1,
                c1.m_123342_() + 1, Math.max(c0.m_123343_(), c1.m_123343_()) + 1);
        return new Room(door.m_7949_(), out, chest.m_7949_(), inside);
    }

    /** Remove previous rooms: the band around the maze becomes air and the
     *  maze's outer walls are restored to bedrock. The maze interior is left
     *  untouched. */
    private static void clearRooms(ServerLevel level, BlockPos o) {
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState bedrock = Blocks.f_50752_.m_49966_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = -ROOM_BAND; x < SIZE + ROOM_BAND; x++) {
            for (int z = -ROOM_BAND; z < SIZE + ROOM_BAND; z++) {
                boolean maze = x >= 0 && z >= 0 && x < SIZE && z < SIZE;
                // The maze border is reset to bedrock over its full height, which fills the
                // doorway left by an earlier room.
                boolean edge = maze && (x == 0 || z == 0 || x == SIZE - 1 || z == SIZE - 1);
                if (maze && !edge) continue;
                for (int y = 0; y <= WALL_HEIGHT + 1; y++) {
                    BlockPos bp = p.m_122178_(o.m_123341_() + x, FLOOR_Y + y, o.m_123343_() + z);
                    // Only write blocks that differ, to avoid needless updates.
                    BlockState want = maze ? bedrock : air;
                    // Only the block type is compared, so a block of the wanted type but in
                    // another state is kept.
                    if (!level.m_8055_(bp).m_60713_(want.m_60734_())) {
                        level.m_7731_(bp, want, 2);
                    }
                }
            }
        }
    }

    /** Floor integrity, sampled every 8th block in both directions. */
    public static boolean floorComplete(ServerLevel level, int plot) {
        BlockPos o = origin(plot);
        // Samples 0, 8, ..., 56 on each axis, which is 64 points. The last rows near 60 are never
        // checked.
        for (int x = 0; x < SIZE; x += 8) {
            for (int z = 0; z < SIZE; z += 8) {
                if (!level.m_8055_(o.m_7918_(x, 0, z)).m_60713_(Blocks.f_50752_)) return false;
            }
        }
        return true;
    }

    /** Wall torches on the checkerboard: even cells only, each on the first
     *  closed wall side found. */
    private static void placeTorches(ServerLevel level, BlockPos o, Layout maze) {
        for (int cx = 0; cx < CELLS; cx++) {
            for (int cz = 0; cz < CELLS; cz++) {
                if ((cx + cz) % 2 != 0) continue;
                // Takes the first closed side only, so each even cell gets at most one torch. A
                // cell open on all four sides gets none.
                for (Direction wall : DIRECTIONS) {
                    if (maze.open(cx, cz, wall)) continue;  // only dress closed sides
                    // The torch sits on the interior block next to the closed side. East and south
                    // use the second interior block, next to the line at PITCH * (c + 1).
                    int bx = o.m_123341_() + 1 + PITCH * cx + (wall == Direction.EAST ? 1 : 0);
                    int bz = o.m_123343_() + 1 + PITCH * cz + (wall == Direction.SOUTH ? 1 : 0);
                    // FLOOR_Y + 2 is the middle of the three-high corridor.
                    level.m_7731_(new BlockPos(bx, FLOOR_Y + WALL_HEIGHT - 1, bz),
                            Blocks.f_50082_.m_49966_()
                                    .m_61124_(WallTorchBlock.f_58119_, wall.m_122424_()), 2);
                    break;
                }
            }
        }
    }
}
