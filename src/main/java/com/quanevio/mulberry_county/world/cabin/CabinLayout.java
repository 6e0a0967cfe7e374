package com.quanevio.mulberry_county.world.cabin;

import com.quanevio.mulberry_county.block.ClawMarksBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;

/** The ruined cabin's block layout, shared by the structure piece and {@link CabinPlacer#place}. */
public final class CabinLayout {

    /** Footprint is SIZE×SIZE blocks, walls included. */
    public static final int SIZE = 9;
    /**
     * Upper bound of the cleared volume, and the layer of the roof ridge (5 + 5 = 10); CabinPiece
     * uses it as the top of its bounding box.
     */
    public static final int HEIGHT = 10;

    private CabinLayout() {}

    /** Rotate local footprint coordinates within the SIZE×SIZE square for the given facing. */
    public static BlockPos turn(int x, int y, int z, Direction facing) {
        // With s = 8, every footprint cell maps back into 0..8. Collar cells map just outside the
        // opposite side, e.g. local x = -1 becomes 9 when facing SOUTH.
        int s = SIZE - 1;
        return switch (facing) {
            case SOUTH -> new BlockPos(s - x, y, s - z);
            case WEST -> new BlockPos(z, y, s - x);
            case EAST -> new BlockPos(s - z, y, x);
            default -> new BlockPos(x, y, z);
        };
    }

    /**
     * Must turn the same way as turn(), so that stairs, doors and beds keep facing their walls.
     * Under EAST, local north (-z) becomes world +x, which is a clockwise quarter turn.
     */
    public static Rotation rotation(Direction facing) {
        return switch (facing) {
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            case EAST -> Rotation.CLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** Sink for layout block writes; positions are in local, unrotated footprint coordinates. */
    public interface Setter {
        void set(int x, int y, int z, BlockState state);

        /** Extend a support pile down from a floor cell until it meets solid ground. */
        void foundation(int x, int z, BlockState base);
    }

    /** Build the cabin; the seed drives the random decay. */
    public static void build(Setter out, long seed) {
        // The whole layout depends on the order of rnd calls, so adding, removing or reordering
        // any nextFloat shifts every later random choice.
        Random rnd = new Random(seed ^ 0xcab10b5eL);
        BlockState floor = Blocks.f_50741_.m_49966_();
        BlockState rot = Blocks.f_50745_.m_49966_();
        BlockState cobble = Blocks.f_50652_.m_49966_();
        BlockState mossy = Blocks.f_50079_.m_49966_();
        BlockState log = Blocks.f_50000_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
        BlockState air = Blocks.f_50016_.m_49966_();
        int s = SIZE - 1;

        // Clear the interior and a 1-wide collar around it.
        for (int x = -1; x <= SIZE; x++) {
            for (int z = -1; z <= SIZE; z++) {
                for (int y = 1; y <= HEIGHT; y++) {
                    out.set(x, y, z, air);
                }
            }
        }

        // Floor: mossy/cobblestone rim, planks with scattered patches inside.
        for (int x = 0; x <= s; x++) {
            for (int z = 0; z <= s; z++) {
                boolean rim = x == 0 || z == 0 || x == s || z == s;
                // The interior rolls are chained: 10% become the special block, then 25% of the
                // remaining 90% turn rotten (22.5%), and the other 67.5% are planks.
                BlockState ground = rim
                        ? (rnd.nextFloat() < 0.4F ? mossy : cobble)
                        : (rnd.nextFloat() < 0.1F ? Blocks.f_50546_.m_49966_()
                        : rnd.nextFloat() < 0.25F ? rot : floor);
                out.set(x, 0, z, ground);
                // A pile is requested under every floor cell, rim and interior alike, starting one
                // layer below the floor.
                out.foundation(x, z, cobble);
            }
        }

        // Walls: jumbled mix of planks, rotten boards, mossy cobble and gaps; corner logs.
        for (int y = 1; y <= 4; y++) {
            int[][] corners = {{0, 0}, {s, 0}, {0, s}, {s, s}};
            for (int[] c : corners) {
                out.set(c[0], y, c[1], log);
            }
            // Runs from 1 to s - 1, so the corner logs are never overwritten.
            for (int i = 1; i < s; i++) {
                int[][] spots = {{i, 0}, {i, s}, {0, i}, {s, i}};
                for (int[] p : spots) {
                    float roll = rnd.nextFloat();
                    // Gaps appear only from layer 3 up. A roll below 0.3 gives mossy cobble on
                    // layer 1 and rotten boards higher up, so at y ≥ 3 about 23% of cells are
                    // rotten.
                    BlockState wall = roll < 0.07F && y >= 3 ? air
                            : (y == 1 && roll < 0.3F) ? mossy
                            : roll < 0.3F ? rot
                            : floor;
                    out.set(p[0], y, p[1], wall);
                }
            }
        }

        // Openings in the walls.
        out.set(0, 2, 4, air);
        out.set(0, 3, 4, air);
        out.set(s, 2, 3, Blocks.f_50185_.m_49966_());
        out.set(s, 2, 5, air);
        out.set(2, 2, s, air);
        out.set(6, 2, s, air);

        // Glass shards on the floor.
        BlockState shards = ModBlocks.GLASS_SHARDS.get().m_49966_();
        out.set(1, 1, 4, shards);
        out.set(s - 1, 1, 5, shards);
        out.set(2, 1, s - 1, shards);

        // An open door in the front wall, flanked by planks with claw marks on the outside.
        BlockState door = Blocks.f_50154_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.NORTH)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT)
                .m_61124_(DoorBlock.f_52727_, true);
        // Both door halves are written explicitly with matching properties. The door sits in the
        // front wall at x = 4, where the wall pass put a random block.
        out.set(4, 1, 0, door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        out.set(4, 2, 0, door.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
        out.set(4, 3, 0, floor);
        BlockState claws = ModBlocks.CLAW_MARKS.get().m_49966_()
                .m_61124_(ClawMarksBlock.FACING, Direction.NORTH);
        for (int y = 1; y <= 2; y++) {
            out.set(3, y, 0, floor);
            out.set(5, y, 0, floor);
            // z = -1 lies in the collar, outside the wall; the piece box keeps a margin there.
            out.set(3, y, -1, claws);
            out.set(5, y, -1, claws);
        }

        BlockState westSlope = stairs(Direction.EAST);
        BlockState eastSlope = stairs(Direction.WEST);

        // Roof: stair slopes rising one step per layer, closed by a ridge row on top.
        for (int step = 0; step <= 5; step++) {
            int y = 5 + step;
            for (int z = -1; z <= s + 1; z++) {
                if (step == 5) {
                    // Ridge cap closes the roof; only a few rotten gaps let light leak.
                    out.set((SIZE - 1) / 2, y, z, rnd.nextFloat() < 0.15F ? air : rot);
                    continue;
                }
                // Symmetric slopes with random gaps.
                if (rnd.nextFloat() >= 0.12F) {
                    // At step 0 the slopes sit at x = -1 and x = 9, overhanging in the collar, and
                    // move inward one block per layer. The z range -1..s+1 makes the eaves
                    // overhang front and back.
                    out.set(0 + step - 1, y, z, westSlope); // west slope, stairs face east
                }
                if (rnd.nextFloat() >= 0.12F) {
                    out.set(s - step + 1, y, z, eastSlope);
                }
            }
            // Gable ends, with a few gaps.
            for (int x = step; x <= s - step; x++) {
                out.set(x, y, 0, rnd.nextFloat() < 0.1F ? air : floor);
                out.set(x, y, s, rnd.nextFloat() < 0.1F ? air : floor);
            }
        }

        // Furnishings: a bed, a table with a note, and a chair.
        BlockState bed = Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH);
        // The foot is at z = 6 and the head at z = 7, the cell in the bed's facing direction.
        out.set(6, 1, 6, bed.m_61124_(BedBlock.f_49440_, BedPart.FOOT));
        out.set(6, 1, 7, bed.m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        out.set(5, 1, 6, Blocks.f_50348_.m_49966_());
        out.set(5, 1, 5, Blocks.f_50348_.m_49966_());
        out.set(2, 1, 6, facing(ModBlocks.DINING_TABLE.get(), Direction.NORTH));
        out.set(2, 2, 6, facing(ModBlocks.CABIN_NOTE.get(), Direction.NORTH));
        out.set(3, 1, 6, facing(ModBlocks.DINING_CHAIR.get(), Direction.EAST));

        // Clutter in the corners.
        out.set(1, 1, 1, Blocks.f_50618_.m_49966_());
        int[][] cobwebs = {{1, 4, 1}, {s - 1, 4, s - 1}, {1, 4, s - 1}, {s - 1, 3, 1}};
        for (int[] c : cobwebs) {
            out.set(c[0], c[1], c[2], Blocks.f_50033_.m_49966_());
        }

        // Horror signatures: a blood splatter and claw marks on the floor.
        out.set(4, 1, 4, ModBlocks.BLOOD_SPLATTER.get().m_49966_());
        BlockState face = ModBlocks.CLAW_MARKS.get().m_49966_()
                .m_61124_(ClawMarksBlock.FACING, Direction.UP);
        // Facing UP lays the marks flat on the floor cell.
        out.set(3, 1, 3, face);
        out.set(4, 1, 2, ModBlocks.CLAW_MARKS.get().m_49966_()
                .m_61124_(ClawMarksBlock.FACING, Direction.UP));
    }

    /**
     * A bottom-half stair of the fixed block, facing the given way; used only for the two roof
     * slopes.
     */
    private static BlockState stairs(Direction facing) {
        return Blocks.f_50269_.m_49966_()
                .m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, Half.BOTTOM);
    }

    /**
     * The block's state must carry the horizontal facing property, or setting it fails.
     */
    private static BlockState facing(Block block, Direction facing) {
        return block.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing);
    }

}
