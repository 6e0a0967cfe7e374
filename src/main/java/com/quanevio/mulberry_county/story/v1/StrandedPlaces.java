package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.block.ClawMarksBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Builds the story's handmade sites:
 *
 *   - CAMP: a campfire, two log seats, a small tent, the backpack chest and a radio.
 *
 *   - ROADBLOCK: a line of shut gates across a road strip, signs, barricade posts, a small hut
 *     with the logbook on a lectern, and a radio.
 *
 *   - SCIENTIST CAMP: a tent, the notes on a lectern, a small shed and a campfire.
 *
 * Every site is placed on dry, flat ground near where asked, and every block entity inside is
 * filled explicitly.
 */
public final class StrandedPlaces {
    private StrandedPlaces() {}

    /**
     * Flag value 3 combines 1 (notify neighbours) and 2 (send the change to clients); every block
     * write in this class uses it.
     */
    private static final int FLAGS = 3;

    /**
     * wake is derived from the cell one east and two north of the campfire, not from the campfire
     * itself.
     */
    public record Camp(BlockPos center, BlockPos chest, BlockPos radio, Vec3 wake) {}

    /** Searches in rings around {@code near} for dry, fairly flat ground. */
    @Nullable
    public static BlockPos dryGround(ServerLevel level, BlockPos near, int maxRadius) {
        // Search outward in rings from the requested spot until a patch is dry, walkable, and flat.
        for (int r = 0; r <= maxRadius; r += 3) {
            // Ring r gets max(1, 2r) samples: r=0 tests the requested spot once, r=3 tests six
            // points, r=48 tests ninety-six.
            for (int i = 0; i < Math.max(1, r * 2); i++) {
                double angle = 2.0 * Math.PI * i / Math.max(1, r * 2);
                int x = near.m_123341_() + (int) Math.round(Math.cos(angle) * r);
                int z = near.m_123343_() + (int) Math.round(Math.sin(angle) * r);
                // The shift floors negative coordinates as well, so x=-1 maps to chunk -1, not 0;
                // the chunk is touched before its surface is read.
                level.m_6325_(x >> 4, z >> 4);
                BlockPos ground = surface(level, x, z);
                if (ground == null) {
                    continue;
                }
                if (!level.m_6425_(ground.m_7495_()).m_76178_()) {
                    continue; // not over water, ever
                }
                if (flatEnough(level, ground)) {
                    return ground;
                }
            }
        }
        return null;
    }

    @Nullable
    public static BlockPos surface(ServerLevel level, int x, int z) {
        // The loop can reject up to 40 cells below this height, and stops one block above the
        // world's minimum height.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, y, z);
        // Walk down from the heightmap to the first solid block; any fluid means no usable surface.
        for (int i = 0; i < 40 && y > level.m_141937_() + 1; i++, y--) {
            // The block under the candidate cell is tested, so a returned position is the free
            // cell on top of ground. For example, heightmap 70 over grass at 69 returns y=70.
            cursor.m_142448_(y - 1);
            BlockState below = level.m_8055_(cursor);
            // Fluid is checked before logs and leaves are skipped, so water anywhere under a
            // canopy makes the whole column unusable.
            if (!below.m_60819_().m_76178_()) {
                return null;
            }
            if (below.m_204336_(BlockTags.f_13106_)) {
                continue; // logs are not ground
            }
            if (below.m_204336_(BlockTags.f_13035_) || below.m_247087_() || below.m_60795_()) {
                continue; // neither are leaves, replaceable blocks or air
            }
            return new BlockPos(x, y, z);
        }
        return null;
    }

    /** Nine samples over a 7x7 patch: more than two blocks of height difference is too uneven. */
    private static boolean flatEnough(ServerLevel level, BlockPos ground) {
        // The samples at dx, dz in {-3, 0, 3} include the centre again. min and max start from it,
        // so one sample is enough to widen the range.
        int min = ground.m_123342_();
        int max = ground.m_123342_();
        for (int dx = -3; dx <= 3; dx += 3) {
            for (int dz = -3; dz <= 3; dz += 3) {
                BlockPos s = surface(level, ground.m_123341_() + dx, ground.m_123343_() + dz);
                if (s == null) {
                    return false;
                }
                min = Math.min(min, s.m_123342_());
                max = Math.max(max, s.m_123342_());
            }
        }
        // The spread is inclusive: surfaces at 64 and 66 pass, 64 and 67 do not. One unusable
        // sample rejects the whole patch.
        return max - min <= 2;
    }

    /** Empties the space above the area and fills holes in its floor. */
    private static void clear(ServerLevel level, BlockPos ground, int radiusX, int radiusZ) {
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int z = -radiusZ; z <= radiusZ; z++) {
                // Seven layers, from the floor up to six above, are emptied in every column. That
                // takes out partial trees and anything standing in the footprint.
                for (int y = 0; y <= 6; y++) {
                    BlockPos at = ground.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(at);
                    if (!state.m_60795_()) {
                        level.m_7731_(at, Blocks.f_50016_.m_49966_(), FLAGS);
                    }
                }
                // Air or replaceable blocks under the floor become dirt.
                if (level.m_8055_(ground.m_7918_(x, -1, z)).m_60795_() || level.m_8055_(ground.m_7918_(x, -1, z)).m_247087_()) {
                    level.m_7731_(ground.m_7918_(x, -1, z), Blocks.f_50493_.m_49966_(), FLAGS);
                }
            }
        }
    }

    private static void set(ServerLevel level, BlockPos at, BlockState state) {
        level.m_7731_(at, state, FLAGS);
    }

    @Nullable
    public static Camp buildCamp(ServerLevel level, BlockPos near) {
        // Up to 48 blocks from near; the result is null only when no ring point is dry and flat.
        BlockPos ground = dryGround(level, near, 48);
        if (ground == null) {
            return null;
        }
        // A radius of 5 clears an 11x11 area. Every piece below, out to the tent at z=5 and the
        // stump at x=3, stays inside it.
        clear(level, ground, 5, 5);

        // Campfire with two log seats either side.
        set(level, ground, Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, false));
        set(level, ground.m_7918_(2, 0, 0), Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
        set(level, ground.m_7918_(-2, 0, 0), Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));

        // The tent: a lean-to with an opening on one side.
        BlockState canvas = Blocks.f_50102_.m_49966_();
        // The loop leaves the tent's east side open at z=4. The block placed at (1,0,4) after the
        // loop replaces that air, so it must come after the loop.
        for (int z = 3; z <= 5; z++) {
            set(level, ground.m_7918_(-1, 0, z), canvas);
            set(level, ground.m_7918_(1, 0, z), z == 4 ? Blocks.f_50016_.m_49966_() : canvas);
            set(level, ground.m_7918_(0, 1, z), canvas);
        }
        set(level, ground.m_7918_(0, 0, 5), canvas);
        set(level, ground.m_7918_(1, 0, 4), Blocks.f_50033_.m_49966_());
        set(level, ground.m_7918_(0, 0, 4), ModBlocks.BLOOD_SPLATTER.get().m_49966_());

        // The backpack with the starting supplies.
        BlockPos chest = ground.m_7918_(-2, 0, 2);
        set(level, chest, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.SOUTH));
        // The slots are filled only if the block entity there is a chest. Otherwise the chest is
        // left empty without any error.
        if (level.m_7702_(chest) instanceof ChestBlockEntity backpack) {
            backpack.m_58638_(Component.m_237115_("container.mulberry_county.backpack"));
            backpack.m_6836_(0, Letters.chrisNote());
            backpack.m_6836_(1, new ItemStack(ModItems.FLASHLIGHT.get()));
            backpack.m_6836_(2, new ItemStack(Items.f_42647_, 64));
            backpack.m_6836_(3, new ItemStack(Items.f_42406_, 4));
            backpack.m_6836_(4, new ItemStack(Items.f_42000_, 8));
            backpack.m_6836_(5, new ItemStack(ModItems.CLOSET.get()));
            backpack.m_6596_();
        }

        // The radio, on a stump.
        set(level, ground.m_7918_(3, 0, -1), Blocks.f_49999_.m_49966_());
        // One block above the stump at (3,0,-1), so the radio sits on it.
        BlockPos radio = ground.m_7918_(3, 1, -1);
        set(level, radio, ModBlocks.RADIO.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.WEST));

        return new Camp(ground, chest, radio, Vec3.m_82539_(ground.m_7918_(1, 0, -2)));
    }

    /**
     * Places the sheriff's crate next to a door, on the first free spot with solid ground under it.
     * Returns where it landed, or null if no spot fits.
     */
    @Nullable
    public static BlockPos placeCrate(ServerLevel level, BlockPos nearDoor, Direction outward) {
        // Tried in this order: one step outward, that cell's two sideways neighbours, then two
        // steps outward. The first fit wins.
        BlockPos[] options = {
                nearDoor.m_121945_(outward),
                nearDoor.m_121945_(outward).m_121945_(outward.m_122427_()),
                nearDoor.m_121945_(outward).m_121945_(outward.m_122428_()),
                nearDoor.m_5484_(outward, 2)
        };
        for (BlockPos at : options) {
            // A spot must be air and stand over a block whose top face is solid. Occupied spots
            // are skipped, never overwritten.
            if (!level.m_8055_(at).m_60795_() || !level.m_8055_(at.m_7495_()).m_60783_(level, at.m_7495_(), Direction.UP)) {
                continue;
            }
            set(level, at, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, outward));
            if (level.m_7702_(at) instanceof ChestBlockEntity crate) {
                crate.m_58638_(Component.m_237115_("container.mulberry_county.sheriff_crate"));
                crate.m_6836_(0, Letters.sheriffNote());
                crate.m_6836_(1, new ItemStack(ModBlocks.PHONE.get()));
                crate.m_6836_(2, new ItemStack(ModBlocks.CRT_TV.get()));
                crate.m_6836_(3, new ItemStack(ModItems.VHS_PLAYER.get()));
                crate.m_6836_(4, new ItemStack(ModItems.VHS_TAPE.get()));
                crate.m_6836_(5, new ItemStack(ModItems.FUSE_BOX.get()));
                crate.m_6836_(6, new ItemStack(ModBlocks.RADIO.get()));
                crate.m_6836_(7, new ItemStack(ModItems.KEYS.get()));
                crate.m_6596_();
            }
            return at;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Sheriff roadblock
    // ------------------------------------------------------------------

    /**
     * Builds the sheriff roadblock some distance from home: the road strip, the gate line, the two
     * signs, barricade posts, a hut with the logbook on a lectern, and a radio.
     * Returns {gate centre, lectern, gate centre}, or null if no ground was found.
     */
    @Nullable
    public static BlockPos[] buildRoadblock(ServerLevel level, BlockPos home, RandomSource random) {
        // A random direction, 90 to 119 blocks from home.
        BlockPos ground = null;
        // Up to 8 random aims. nextInt(30) gives 0..29, so the aim is 90..119 blocks out, and
        // dryGround may drift up to 24 more from it.
        for (int attempt = 0; attempt < 8 && ground == null; attempt++) {
            double a = random.m_188500_() * Math.PI * 2.0;
            int d = 90 + random.m_188503_(30);
            BlockPos aim = home.m_7918_((int) (Math.cos(a) * d), 0, (int) (Math.sin(a) * d));
            ground = dryGround(level, aim, 24);
        }
        if (ground == null) {
            return null;
        }
        // 23 by 15 blocks: the road's x range of ±11 and the hut, which reaches z=6, both fit.
        clear(level, ground, 11, 7);

        // Road strip along x, with an edge line on each side.
        for (int x = -11; x <= 11; x++) {
            // The strip replaces the floor layer under the road, after clear has filled holes
            // there. The rows at |z|=2 get the edge block.
            for (int z = -2; z <= 2; z++) {
                set(level, ground.m_7918_(x, -1, z), Math.abs(z) == 2
                        ? Blocks.f_50546_.m_49966_()
                        : Blocks.f_49994_.m_49966_());
            }
        }

        // A line of shut gates across the road at x=0; openBarrier opens them.
        for (int z = -2; z <= 2; z++) {
            set(level, ground.m_7918_(0, 0, z), Blocks.f_50474_.m_49966_()
                    .m_61124_(FenceGateBlock.f_54117_, Direction.EAST)
                    .m_61124_(FenceGateBlock.f_53341_, false));
        }

        // Posts and signs at each end of the gate line.
        set(level, ground.m_7918_(0, 0, -3), Blocks.f_50479_.m_49966_());
        set(level, ground.m_7918_(0, 0, 3), Blocks.f_50479_.m_49966_());
        // Standing-sign rotation counts sixteenths of a turn, 0..15, so 4 is a quarter turn.
        sign(level, ground.m_7918_(-1, 0, -3), "ROAD CLOSED", "MULBERRY COUNTY", "QUARANTINE", "", 4);
        sign(level, ground.m_7918_(-1, 0, 3), "ROAD CLOSED", "BY ORDER OF", "THE SHERIFF", "", 4);

        // Barricade posts topped with slabs, and two blocks on the road.
        for (int z : new int[]{-1, 1}) {
            set(level, ground.m_7918_(-4, 0, z), Blocks.f_50479_.m_49966_());
            set(level, ground.m_7918_(-4, 1, z), Blocks.f_50399_.m_49966_()
                    .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
        }
        set(level, ground.m_7918_(-5, 0, 0), Blocks.f_50288_.m_49966_());
        set(level, ground.m_7918_(5, 0, 1), Blocks.f_50288_.m_49966_());

        // A small hut beside the road, with a doorway in its front.
        BlockPos hut = ground.m_7918_(3, 0, 4);
        for (int x = 0; x <= 2; x++) {
            for (int z = 0; z <= 2; z++) {
                for (int y = 0; y <= 2; y++) {
                    // In a 3x3 footprint (1,1) is the only interior column. Wall cells at height 1
                    // in the middle of a side get the second block type; corners get the first.
                    boolean wall = x == 0 || x == 2 || z == 0 || z == 2;
                    BlockState state = !wall ? Blocks.f_50016_.m_49966_()
                            : (y == 1 && (x == 1 || z == 1)) ? Blocks.f_50185_.m_49966_() : Blocks.f_50741_.m_49966_();
                    set(level, hut.m_7918_(x, y, z), state);
                }
                set(level, hut.m_7918_(x, 3, z), Blocks.f_50399_.m_49966_());
            }
        }
        set(level, hut.m_7918_(1, 0, 0), Blocks.f_50016_.m_49966_());
        set(level, hut.m_7918_(1, 1, 0), Blocks.f_50016_.m_49966_());

        // The logbook on a lectern in the hut.
        BlockPos lecternPos = hut.m_7918_(1, 0, 1);
        set(level, lecternPos, Blocks.f_50624_.m_49966_().m_61124_(LecternBlock.f_54465_, Direction.NORTH));
        if (level.m_7702_(lecternPos) instanceof LecternBlockEntity lectern) {
            lectern.m_59536_(Letters.logbook());
            // The lectern was placed with its default state. The state is re-read and its book
            // flag set only once the entity holds the book.
            level.m_7731_(lecternPos, level.m_8055_(lecternPos).m_61124_(LecternBlock.f_54467_, true), FLAGS);
        }

        // Claw marks just west of the hut, and blood on the road.
        BlockState claws = ModBlocks.CLAW_MARKS.get().m_49966_().m_61124_(ClawMarksBlock.FACING, Direction.WEST);
        BlockPos clawAt = hut.m_7918_(-1, 1, 1);
        // Placed only if the cell against the hut's west wall is air and the marks can stay there;
        // otherwise there are no claw marks.
        if (level.m_8055_(clawAt).m_60795_() && claws.m_60710_(level, clawAt)) {
            set(level, clawAt, claws);
        }
        set(level, ground.m_7918_(2, 0, 2), ModBlocks.BLOOD_SPLATTER.get().m_49966_());

        // A radio by the gate.
        set(level, ground.m_7918_(1, 0, -1), ModBlocks.RADIO.get().m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.WEST));

        // Index 0 and index 2 are equal positions; index 1 is the lectern.
        return new BlockPos[]{ground, lecternPos, ground.m_7918_(0, 0, 0)};
    }

    /** Opens the roadblock's gates. */
    public static void openBarrier(ServerLevel level, BlockPos roadblock) {
        // These offsets must match the gate line in buildRoadblock (x=0, z=-2..2). Blocks that are
        // no longer gates are left alone.
        for (int z = -2; z <= 2; z++) {
            BlockPos p = roadblock.m_7918_(0, 0, z);
            BlockState at = level.m_8055_(p);
            if (at.m_60734_() instanceof FenceGateBlock) {
                set(level, p, at.m_61124_(FenceGateBlock.f_53341_, true));
            }
        }
    }

    private static void sign(ServerLevel level, BlockPos at, String l0, String l1, String l2, String l3, int rotation) {
        set(level, at, Blocks.f_50149_.m_49966_().m_61124_(StandingSignBlock.f_56987_, rotation));
        if (level.m_7702_(at) instanceof SignBlockEntity sign) {
            SignText text = new SignText()
                    .m_276913_(0, Component.m_237113_(l0))
                    .m_276913_(1, Component.m_237113_(l1))
                    .m_276913_(2, Component.m_237113_(l2))
                    .m_276913_(3, Component.m_237113_(l3));
            // The same text goes on both faces, so the sign reads the same from either side.
            sign.m_276956_(text, true);
            sign.m_276956_(text, false);
            sign.m_6596_();
        }
    }

    // ------------------------------------------------------------------
    // Scientist camp
    // ------------------------------------------------------------------

    /**
     * Builds the scientist camp on the far side of home from {@code avoid}.
     * Returns {camp centre, lectern}, or null if no ground was found.
     */
    @Nullable
    public static BlockPos[] buildScientistCamp(ServerLevel level, BlockPos home, BlockPos avoid, RandomSource random) {
        // Aim roughly away from avoid, 85 to 114 blocks from home.
        BlockPos ground = null;
        // This is the angle from home toward avoid. If both are the same position, atan2(0, 0) is
        // 0.
        double away = Math.atan2(avoid.m_123343_() - home.m_123343_(), avoid.m_123341_() - home.m_123341_());
        for (int attempt = 0; attempt < 8 && ground == null; attempt++) {
            // Adding 0.6π to 1.4π keeps the aim within 72 degrees of the side opposite avoid.
            // Distance is 85..114 blocks.
            double a = away + Math.PI * (0.6 + random.m_188500_() * 0.8);
            int d = 85 + random.m_188503_(30);
            BlockPos aim = home.m_7918_((int) (Math.cos(a) * d), 0, (int) (Math.sin(a) * d));
            ground = dryGround(level, aim, 24);
        }
        if (ground == null) {
            return null;
        }
        clear(level, ground, 5, 5);

        // A pitched tent over z=2..4, closed at the back.
        BlockState canvas = Blocks.f_50107_.m_49966_();
        for (int x = -1; x <= 1; x++) {
            set(level, ground.m_7918_(x, 0, 4), canvas);
        }
        for (int z = 2; z <= 4; z++) {
            set(level, ground.m_7918_(-2, 0, z), canvas);
            set(level, ground.m_7918_(2, 0, z), canvas);
            set(level, ground.m_7918_(-1, 1, z), canvas);
            set(level, ground.m_7918_(1, 1, z), canvas);
            set(level, ground.m_7918_(0, 2, z), canvas);
        }
        set(level, ground.m_7918_(1, 0, 1), Blocks.f_50091_.m_49966_());

        // The notes on a lectern.
        BlockPos lectern = ground.m_7918_(-1, 0, 1);
        set(level, lectern, Blocks.f_50624_.m_49966_().m_61124_(LecternBlock.f_54465_, Direction.NORTH));
        if (level.m_7702_(lectern) instanceof LecternBlockEntity report) {
            report.m_59536_(Letters.notes());
            level.m_7731_(lectern, level.m_8055_(lectern).m_61124_(LecternBlock.f_54467_, true), FLAGS);
        }

        // A small roofed shed with a doorway and blood inside.
        BlockPos shed = ground.m_7918_(3, 0, -3);
        // Walls are two high on the eight outer cells, and the roof at height 2 covers all nine.
        // The front at z=0 is cut open below.
        for (int x = 0; x <= 2; x++) {
            for (int z = 0; z <= 2; z++) {
                boolean wall = x == 0 || x == 2 || z == 0 || z == 2;
                if (wall) {
                    for (int y = 0; y <= 1; y++) {
                        set(level, shed.m_7918_(x, y, z), Blocks.f_50183_.m_49966_());
                    }
                }
                set(level, shed.m_7918_(x, 2, z), Blocks.f_50183_.m_49966_());
            }
        }
        set(level, shed.m_7918_(1, 0, 0), Blocks.f_50016_.m_49966_());
        set(level, shed.m_7918_(1, 1, 0), Blocks.f_50016_.m_49966_());
        set(level, shed.m_7918_(1, 0, 1), ModBlocks.BLOOD_SPLATTER.get().m_49966_());

        set(level, ground.m_7918_(0, 0, -1), Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, false));
        set(level, ground.m_7918_(-3, 0, -2), ModBlocks.REMAINS.get().m_49966_());

        return new BlockPos[]{ground, lectern};
    }

    // ------------------------------------------------------------------
    // Missing-person posters
    // ------------------------------------------------------------------

    /** One poster every sixteen blocks along the line, on a nearby log or on a post put up for it. */
    public static void posters(ServerLevel level, BlockPos from, BlockPos to) {
        Vec3 a = Vec3.m_82512_(from);
        Vec3 b = Vec3.m_82512_(to);
        double length = a.m_82554_(b);
        Vec3 dir = b.m_82546_(a).m_82541_();
        // The poster faces against the direction of travel, back toward from.
        Direction facing = Direction.m_122366_(-dir.f_82479_, 0.0, -dir.f_82481_);
        // A vertical result has no use for a wall-hung poster, so it falls back to NORTH.
        if (facing.m_122434_().m_122478_()) {
            facing = Direction.NORTH;
        }
        // Posters go at 18, 34, 50, ... blocks, stopping 8 short of the end. A 60-block line gets
        // three; a line of 26 or less gets none.
        for (double d = 18.0; d < length - 8.0; d += 16.0) {
            Vec3 at = a.m_82549_(dir.m_82490_(d));
            BlockPos ground = surface(level, (int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82481_));
            if (ground == null) {
                continue;
            }
            // No log nearby: put up a post to hang the poster on.
            BlockPos post = findTrunk(level, ground);
            // The fence stands on the surface cell, and the block on top of it carries the poster.
            if (post == null) {
                post = ground;
                set(level, post, Blocks.f_50479_.m_49966_());
                set(level, post.m_7494_(), Blocks.f_50000_.m_49966_());
                post = post.m_7494_();
            }
            BlockPos paper = post.m_121945_(facing);
            // The poster state uses ClawMarksBlock's FACING property. It is placed only if the
            // cell in front is air and the poster can stay there.
            BlockState poster = ModBlocks.MISSING_POSTER.get().m_49966_().m_61124_(ClawMarksBlock.FACING, facing);
            if (level.m_8055_(paper).m_60795_() && poster.m_60710_(level, paper)) {
                set(level, paper, poster);
            }
        }
    }

    @Nullable
    private static BlockPos findTrunk(ServerLevel level, BlockPos ground) {
        // The scan runs x first from -3, so the first log found is the one with the lowest dx.
        // Logs are looked for one above the surface cell.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos p = ground.m_7918_(dx, 1, dz);
                if (level.m_8055_(p).m_204336_(BlockTags.f_13106_)) {
                    return p;
                }
            }
        }
        return null;
    }
}
