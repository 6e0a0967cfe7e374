/*
 * Builds a complete farmstead, with its house, cellar, porches, barn, paddock, yard and a long
 * dirt trail, by writing block states straight into a ServerLevel at offsets from one origin.
 * build() creates one instance and runs the stages in a fixed order: it loads chunks, levels the
 * ground, lays the trail, builds the structures and furnishings, then recomputes connecting
 * shapes, fills block entities and spawns mobs. Every placement goes through FLAGS, which skips
 * neighbour shape updates, so each fence, pane, stair or wall placed with connect() is recorded in
 * the reshape list and settled by fixShapes() once everything around it exists. The instance also
 * holds a Random seeded from the origin, which all stages draw from in call order. The static
 * fixStairwell() refits an already built house, and roofY() and barnRoofY() expose the roof
 * profiles to other code.
 */
package com.quanevio.mulberry_county.world.county;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.block.TallFurnitureBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.decoration.PaintingVariants;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Builds the Mulberry County farm piece by piece, with plain block
 * placement rather than a template. All coordinates are relative to the
 * build origin.
 */
public final class FarmBuilder {

    /** Tag given to the farm's animals. */
    public static final String FARM_ANIMAL_TAG = "mulberry_county.farm_animal";

    /** Update clients and skip neighbour shape updates; fixShapes settles the shapes afterwards. */
    private static final int FLAGS = 18;

    /**
     * Half the trail's length: the trail covers x from -220 to 220 relative to the origin, 441
     * columns in all, and loadChunks() widens this by 8 blocks on each side.
     */
    private static final int ROAD_HALF_LENGTH = 220;
    private static final int EAST = 22;
    /**
     * z of the lowest step of the main staircase at x = 11. Each of the STAIR_STEPS steps rises
     * one block and moves one block south, so with 5 steps the run covers z 8 to 12 at y 1 to 5;
     * fixStairwell() derives the older layout from the same pair.
     */
    public static final int STAIR_BOTTOM_Z = 8;
    public static final int STAIR_STEPS = 5;

    private final ServerLevel level;
    private final BlockPos origin;
    /**
     * Positions placed with connect(), revisited by fixShapes() after the whole build. A position
     * can appear more than once; it is then simply recomputed again.
     */
    private final List<BlockPos> reshape = new ArrayList<>();
    /**
     * Drives the trail surface mix, the yard's plants and the mobs' yaw. Because every stage draws
     * from this one sequence, reordering or adding draws in an earlier stage changes what later
     * stages get.
     */
    private final Random random;

    private FarmBuilder(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
        // The seed is the origin's packed long mixed with a constant, so the same origin always
        // starts the same sequence, although how many values are drawn still depends on the
        // terrain found there.
        this.random = new Random(origin.m_121878_() ^ 0x5EEDFA27L);
    }

    /** Builds the whole farm at the given origin. */
    public static void build(ServerLevel level, BlockPos origin) {
        long startMillis = System.currentTimeMillis();
        FarmBuilder farm = new FarmBuilder(level, origin);
        // Must run first: every later stage reads heightmaps and block states, and those reads
        // need the chunks loaded.
        farm.loadChunks();
        farm.clearGrounds();
        farm.road();
        farm.house();
        farm.porches();
        farm.cellar();
        farm.interior();
        farm.barn();
        farm.paddock();
        farm.yard();
        // Runs only after every stage that calls connect(), because a fence or stair can only take
        // its final shape once all of its neighbours are in place.
        farm.fixShapes();
        // Needs the blocks to exist first: the sign, barrels and chest are looked up as block
        // entities, and the frames and paintings hang on the walls built earlier.
        farm.decorations();
        farm.animals();
        MulberryCounty.LOGGER.info("Built the Mulberry County farm at {} in {} ms",
                origin, System.currentTimeMillis() - startMillis);
    }

    private BlockPos at(int x, int y, int z) {
        // All local coordinates are offsets from the origin; for example, at(10, 1, 13) is the
        // origin moved 10 east, 1 up and 13 south.
        return this.origin.m_7918_(x, y, z);
    }

    private void set(int x, int y, int z, BlockState state) {
        // Every builder write funnels through here with FLAGS, so neighbours are not reshaped;
        // connecting blocks placed by this method alone keep their default shape unless they are
        // also passed through connect().
        this.level.m_7731_(at(x, y, z), state, FLAGS);
    }

    /** Places a block whose shape depends on its neighbours and remembers it for fixShapes. */
    private void connect(int x, int y, int z, BlockState state) {
        set(x, y, z, state);
        this.reshape.add(at(x, y, z));
    }

    /**
     * Both corners are inclusive and may be given in any order; fill(0, 0, 15, 18, 0, 17, s)
     * writes 19 × 1 × 3 = 57 blocks.
     */
    private void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
                for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
                    set(x, y, z, state);
                }
            }
        }
    }

    private static BlockState log(Block block, Direction.Axis axis) {
        return block.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
    }

    private static BlockState stairs(Block block, Direction facing, Half half) {
        return block.m_49966_()
                .m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, half);
    }

    private static BlockState facing(Block block, Direction facing) {
        return block.m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, facing);
    }

    // --- pieces -------------------------------------------------------------

    private void door(int x, int y, int z, Block block, Direction facing) {
        // Both halves share the facing, a left hinge and a closed state, and are written
        // separately because placement with FLAGS does not add the upper half; the upper half
        // always sits at y + 1.
        BlockState lower = block.m_49966_()
                .m_61124_(DoorBlock.f_52726_, facing)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT)
                .m_61124_(DoorBlock.f_52727_, false);
        set(x, y, z, lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER));
        set(x, y + 1, z, lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER));
    }

    /** A two-block bed along {@code facing}, feet at the given cell. */
    private void bed(int footX, int y, int footZ, Block block, Direction facing) {
        // The head lies one step along the facing from the foot; with facing WEST and the foot at
        // (x, z), the head lands at (x - 1, z).
        BlockState foot = block.m_49966_()
                .m_61124_(BedBlock.f_54117_, facing)
                .m_61124_(BedBlock.f_49440_, BedPart.FOOT);
        set(footX, y, footZ, foot);
        set(footX + facing.m_122429_(), y, footZ + facing.m_122431_(),
                foot.m_61124_(BedBlock.f_49440_, BedPart.HEAD));
    }

    /** A two-block tall furniture piece, both halves placed at once. */
    private void tall(int x, int y, int z, Block block, Direction facing) {
        // Passes the absolute position, the facing state and the same FLAGS to
        // TallFurnitureBlock.placeBoth, which writes the two halves together.
        TallFurnitureBlock.placeBoth(this.level, at(x, y, z), facing(block, facing), FLAGS);
    }

    private void hangingLantern(int x, int y, int z) {
        set(x, y, z, Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
    }

    // --- the build, part by part -------------------------------------------

    /** Loads the chunks of the farm and of the road's whole length. */
    private void loadChunks() {
        // Converts the trail's x extent, plus an 8 block margin, to chunk x by shifting right by
        // 4, which floors correctly for negatives too. With origin x = 100 this gives (100 - 228)
        // >> 4 = -8 and (100 + 228) >> 4 = 20.
        int x0 = (this.origin.m_123341_() - ROAD_HALF_LENGTH - 8) >> 4;
        int x1 = (this.origin.m_123341_() + ROAD_HALF_LENGTH + 8) >> 4;
        // The farm block spans x -24 to 58 and z -34 to 52 relative to the origin, which covers
        // the levelled area of clearGrounds() (x -16 to 50, z -26 to 44) with an 8 block margin.
        for (int cx = (this.origin.m_123341_() - 24) >> 4; cx <= (this.origin.m_123341_() + 58) >> 4; cx++) {
            for (int cz = (this.origin.m_123343_() - 34) >> 4; cz <= (this.origin.m_123343_() + 52) >> 4; cz++) {
                this.level.m_6325_(cx, cz);
            }
        }
        // the road's strip, 16 blocks either side of its centre line at z = 37
        for (int cx = x0; cx <= x1; cx++) {
            // The trail's chunks cover 16 blocks either side of Farm.ROAD_Z. That is wider than
            // the rows road() writes and the 14 block corridor that fellTrees() follows.
            for (int cz = (this.origin.m_123343_() + Farm.ROAD_Z - 16) >> 4;
                    cz <= (this.origin.m_123343_() + Farm.ROAD_Z + 16) >> 4; cz++) {
                this.level.m_6325_(cx, cz);
            }
        }
    }

    /** The height just above the topmost ground block of a column, skipping trees, plants and replaceable blocks. */
    private int groundTop(int ax, int az) {
        // Starts at the topmost block recorded by the WORLD_SURFACE heightmap and walks down past
        // air, the log and leaf tags, replaceable blocks and the listed plant blocks, stopping at
        // the first block that counts as ground.
        int y = this.level.m_6924_(Heightmap.Types.WORLD_SURFACE, ax, az) - 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(ax, y, az);
        // The walk never goes below the level's minimum height + 2. If every block down to there
        // is skipped, the loop ends with y at minimum + 1, and the method returns minimum + 2.
        while (y > this.level.m_141937_() + 1) {
            cursor.m_142448_(y);
            BlockState state = this.level.m_8055_(cursor);
            boolean notGround = state.m_60795_() || state.m_204336_(BlockTags.f_13106_)
                    || state.m_204336_(BlockTags.f_13035_) || state.m_247087_() || state.m_60713_(Blocks.f_50125_)
                    || state.m_204336_(BlockTags.f_13041_) || state.m_60713_(Blocks.f_50180_)
                    || state.m_60713_(Blocks.f_50181_) || state.m_60713_(Blocks.f_50182_)
                    || state.m_60713_(Blocks.f_50685_) || state.m_60713_(Blocks.f_50571_)
                    || state.m_60713_(Blocks.f_152543_) || state.m_60713_(Blocks.f_50133_);
            if (!notGround) {
                break;
            }
            y--;
        }
        // One above the ground block found, so the result is the height something would stand at;
        // callers subtract the origin y and 1 to get the ground block's relative height.
        return y + 1;
    }

    /**
     * Levels the ground of the build area to y = -1, fading back to the
     * natural height over a border of {@code blend} blocks, and clears
     * everything above it.
     */
    private void clearGrounds() {
        // The levelled area in relative coordinates, 67 columns along x by 71 along z; road() and
        // yard() rely on the same x bounds of -16 and 50.
        int gx0 = -16, gx1 = 50, gz0 = -26, gz1 = 44;
        int blend = 6;
        BlockState grass = Blocks.f_50440_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int x = gx0; x <= gx1; x++) {
            for (int z = gz0; z <= gz1; z++) {
                // Distance in columns to the nearest border of the area: 0 on the border, and 6 or
                // more in the flat core.
                int edge = Math.min(Math.min(x - gx0, gx1 - x), Math.min(z - gz0, gz1 - z));
                // Relative height of the topmost natural ground block in this column, found before
                // anything is changed.
                int natural = groundTop(this.origin.m_123341_() + x, this.origin.m_123343_() + z)
                        - this.origin.m_123342_() - 1;
                // t is 1 on the border and falls linearly to 0 at blend columns in. For example,
                // edge 3 gives t = 0.5, and with natural = 5 the target is round(-1 + 6 × 0.5) =
                // 2. Edge 0 keeps the natural height, and edge 6 or more gives -1.
                double t = edge >= blend ? 0 : 1 - edge / (double) blend;
                int target = (int) Math.round(-1 + (natural + 1) * t);
                // Clears 32 blocks above the higher of the natural and target heights, which
                // removes trees and overhangs that stood on ground now lowered or raised.
                int clearTop = Math.max(natural, target) + 32;
                for (int y = target + 1; y <= clearTop; y++) {
                    BlockPos pos = at(x, y, z);
                    BlockState state = this.level.m_8055_(pos);
                    // Air is skipped, so the scan only writes where something has to be removed.
                    if (!state.m_60795_()) {
                        this.level.m_7731_(pos, air, FLAGS);
                    }
                }
                // Raises low ground with dirt up to just below the target, at most 12 blocks deep.
                // Where the natural ground is higher, this loop is empty and the clearing above
                // has already cut it down; the grass cap at the target is placed in both cases.
                for (int y = Math.max(natural, target - 12); y < target; y++) {
                    set(x, y, z, dirt);
                }
                set(x, target, z, grass);
            }
        }
    }

    /**
     * Lays the dirt trail centred on z = 37 along the x axis. Its profile is
     * the natural ground smoothed over a neighbourhood, level with the fields
     * across the build area, limited to one block of rise per block, and kept
     * above any water it crosses; over water it becomes a wooden bridge.
     * Trees in its corridor are felled.
     */
    private void road() {
        // Index i stands for x = i - 220, so the middle index, 220, is x = 0. The field range x
        // -16 to 50 is indexes mid - 16 to mid + 50 throughout this method.
        int n = 2 * ROAD_HALF_LENGTH + 1;
        int mid = ROAD_HALF_LENGTH;
        int[] raw = new int[n];
        int[] water = new int[n]; // water surface height where the trail crosses water, or MIN_VALUE
        for (int i = 0; i < n; i++) {
            int x = i - ROAD_HALF_LENGTH;
            water[i] = Integer.MIN_VALUE;
            // The fields were levelled to -1 by clearGrounds(), so their columns are not sampled.
            if (x >= -16 && x <= 50) {
                raw[i] = -1; // on the reshaped fields
                continue;
            }
            int ax = this.origin.m_123341_() + x;
            int az = this.origin.m_123343_() + Farm.ROAD_Z;
            int ground = groundTop(ax, az) - this.origin.m_123342_() - 1;
            int surface = waterSurface(ax, az);
            // Water counts only where its surface is at or above the ground found, so a pool
            // hidden under land does not lift the trail. The raw height is then one above the
            // water surface.
            if (surface != Integer.MIN_VALUE && surface - this.origin.m_123342_() >= ground) {
                water[i] = surface - this.origin.m_123342_();
                raw[i] = water[i] + 1;
            } else {
                raw[i] = ground;
            }
        }
        // the natural land averaged over 13 columns
        int[] h = new int[n];
        // A centred moving average of up to 13 raw heights, fewer near the ends: index 0 averages
        // indexes 0 to 6, seven columns, and the result is rounded to the nearest integer.
        for (int i = 0; i < n; i++) {
            int sum = 0, count = 0;
            for (int k = Math.max(0, i - 6); k <= Math.min(n - 1, i + 6); k++) {
                sum += raw[k];
                count++;
            }
            h[i] = Math.round((float) sum / count);
        }
        // the fields stay level; outward from them each column differs from
        // its neighbour by at most one block
        for (int i = mid - 16; i <= mid + 50; i++) {
            h[i] = -1;
        }
        for (int i = mid + 51; i < n; i++) {
            // Sweeping east from x = 51, each height is clamped to within one block of its western
            // neighbour. For example, after -1 a smoothed 4 becomes 0, and the next 4 becomes 1,
            // so the trail ramps away from the fields.
            h[i] = Math.max(h[i - 1] - 1, Math.min(h[i - 1] + 1, h[i]));
        }
        // The same clamp sweeping west from x = -17, using the eastern neighbour.
        for (int i = mid - 17; i >= 0; i--) {
            h[i] = Math.max(h[i + 1] - 1, Math.min(h[i + 1] + 1, h[i]));
        }
        // raise the trail above water, then let the neighbours of raised
        // columns climb to within one block of them
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < n; i++) {
                if (water[i] != Integer.MIN_VALUE) {
                    h[i] = Math.max(h[i], water[i] + 1);
                }
            }
            for (int i = n - 1; i >= 1; i--) {
                if (i - 1 < mid - 16 || i - 1 > mid + 50) {
                    h[i - 1] = Math.max(h[i - 1], h[i] - 1);
                }
            }
            for (int i = 0; i < n - 1; i++) {
                if (i + 1 < mid - 16 || i + 1 > mid + 50) {
                    h[i + 1] = Math.max(h[i + 1], h[i] - 1);
                }
            }
        }
        BlockState path = Blocks.f_152481_.m_49966_();
        BlockState coarse = Blocks.f_50546_.m_49966_();
        BlockState gravel = Blocks.f_49994_.m_49966_();
        BlockState grass = Blocks.f_50440_.m_49966_();
        BlockState dirt = Blocks.f_50493_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState deck = Blocks.f_50741_.m_49966_();
        BlockState rail = Blocks.f_50479_.m_49966_();
        BlockState post = log(Blocks.f_50000_, Direction.Axis.Y);
        List<BlockPos> wood = new ArrayList<>();
        // the trail starts and ends on land: columns over water at either end are skipped
        int first = 0;
        while (first < mid - 16 && water[first] != Integer.MIN_VALUE) {
            first++;
        }
        int last = n - 1;
        while (last > mid + 50 && water[last] != Integer.MIN_VALUE) {
            last--;
        }
        for (int i = first; i <= last; i++) {
            int x = i - ROAD_HALF_LENGTH;
            int y = h[i];
            boolean farmland = x >= -16 && x <= 50;
            // A column becomes bridge when water lies within three blocks below its centre row;
            // field columns never do.
            boolean bridge = !farmland && isOverWater(x, y);
            // Thirteen rows across the trail, with d as the distance from the centre row
            // Farm.ROAD_Z.
            for (int z = 31; z <= 43; z++) {
                int d = Math.abs(z - Farm.ROAD_Z);
                // beside the trail the cut rises one block per block outward
                boolean bank = d >= 4 && !farmland && !bridge;
                // Tree blocks are never cleared here. Those within 4 rows of the centre become
                // seeds for fellTrees(), which removes whole trees rather than cutting them level.
                for (int k = 1; k <= 28; k++) {
                    BlockPos above = at(x, y + k, z);
                    BlockState state = this.level.m_8055_(above);
                    if (state.m_60795_()) {
                        continue;
                    }
                    if (isTree(state)) {
                        if (d <= 4) { wood.add(above.m_7949_()); }
                    } else if (d <= 3 || (bank && k > d - 3)) {
                        this.level.m_7731_(above, air, FLAGS);
                    }
                }
                if (bank) {
                    // The lowest block left on a bank row sits at y + d - 3. If that block is dirt
                    // with air above it, it is turned to grass so the exposed step is green; for
                    // example, d = 5 checks y + 2.
                    BlockPos step = at(x, y + d - 3, z);
                    if (this.level.m_8055_(step).m_60713_(Blocks.f_50493_)
                            && this.level.m_8055_(step.m_7494_()).m_60795_()) {
                        this.level.m_7731_(step, grass, FLAGS);
                    }
                }
                if (bridge) {
                    // Rows d ≤ 2 get the deck and row 2 also gets the rail; rows beyond 2 get
                    // nothing on a bridge.
                    if (d <= 1) {
                        set(x, y, z, deck);
                    } else if (d == 2) {
                        // deck edge with a rail, propped on a post every fifth column
                        set(x, y, z, deck);
                        connect(x, y + 1, z, rail);
                        // floorMod keeps the spacing even for negative x, so posts stand at x =
                        // -10, -5, 0, 5 and so on.
                        if (Math.floorMod(x, 5) == 0) {
                            for (int k = 1; k <= 30; k++) {
                                BlockPos below = at(x, y - k, z);
                                BlockState state = this.level.m_8055_(below);
                                // The post, like the fill further down, stops at the first block
                                // that is not air, holds no fluid and is not replaceable, so it
                                // replaces water and plants on its way down, for at most 30
                                // blocks.
                                if (!state.m_60795_() && state.m_60819_().m_76178_() && !state.m_247087_()) {
                                    break;
                                }
                                this.level.m_7731_(below, post, FLAGS);
                            }
                        }
                    }
                } else if (d <= 3) {
                    BlockState top;
                    if (d <= 1) {
                        // Centre rows: r below 0.08 gives coarse (8%), below 0.12 gives gravel
                        // (4%), and the rest gives path (88%). The shoulder rows at d 2 and 3 get
                        // coarse 30% of the time and grass otherwise.
                        float r = random.nextFloat();
                        top = r < 0.08f ? coarse : r < 0.12f ? gravel : path;
                    } else {
                        top = random.nextFloat() < 0.3f ? coarse : grass;
                    }
                    set(x, y, z, top);
                    // fill the gap below down to solid ground
                    for (int k = 1; k <= 14; k++) {
                        BlockPos below = at(x, y - k, z);
                        BlockState state = this.level.m_8055_(below);
                        if (!state.m_60795_() && state.m_60819_().m_76178_() && !state.m_247087_()) {
                            break;
                        }
                        this.level.m_7731_(below, dirt, FLAGS);
                    }
                }
            }
        }
        // Felling happens once, after all columns, so the seeds from the whole length share one
        // search and its 20000 block cap.
        fellTrees(wood);
    }

    /** The water surface height if the column's first fluid is water, else MIN_VALUE. */
    private int waterSurface(int ax, int az) {
        // Returns an absolute y, not one relative to the origin; road() subtracts the origin y
        // itself.
        int y = this.level.m_6924_(Heightmap.Types.WORLD_SURFACE, ax, az) - 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(ax, y, az);
        while (y > this.level.m_141937_() + 1) {
            cursor.m_142448_(y);
            BlockState state = this.level.m_8055_(cursor);
            // The first fluid met decides: water returns its height, and any other fluid returns
            // MIN_VALUE.
            if (!state.m_60819_().m_76178_()) {
                return state.m_60819_().m_205070_(FluidTags.f_13131_) ? y : Integer.MIN_VALUE;
            }
            // A solid block that is neither a tree part nor replaceable means land comes first, so
            // there is no water surface here.
            if (!state.m_60795_() && !isTree(state) && !state.m_247087_()) {
                return Integer.MIN_VALUE;
            }
            y--;
        }
        return Integer.MIN_VALUE;
    }

    /** Whether water lies under the trail within three blocks down. */
    private boolean isOverWater(int x, int y) {
        for (int k = 1; k <= 3; k++) {
            // Only the centre row is tested, so the whole width of a column becomes bridge or
            // trail together.
            if (this.level.m_6425_(at(x, y - k, Farm.ROAD_Z)).m_205070_(FluidTags.f_13131_)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTree(BlockState state) {
        // The two tags plus six single blocks count as tree parts; fellTrees() treats those in the
        // leaf tag as leaves and the rest as wood.
        return state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_)
                || state.m_60713_(Blocks.f_50182_) || state.m_60713_(Blocks.f_50180_)
                || state.m_60713_(Blocks.f_50181_) || state.m_60713_(Blocks.f_50191_)
                || state.m_60713_(Blocks.f_50717_) || state.m_60713_(Blocks.f_50262_);
    }

    /**
     * Removes the trees touching the trail: the wood connected to the start
     * positions within the corridor, and the leaves up to four blocks from it.
     */
    private void fellTrees(List<BlockPos> start) {
        // seen holds every position already queued or rejected, so each position is tested at most
        // once and duplicate seeds collapse.
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> logs = new ArrayList<>();
        for (BlockPos startPos : start) {
            if (seen.add(startPos)) {
                queue.add(startPos);
            }
        }
        // logs collects both wood and leaves reached. The search stops once it holds 20000
        // entries, which bounds the work for very large forests.
        while (!queue.isEmpty() && logs.size() < 20000) {
            BlockPos at = queue.poll();
            BlockState state = this.level.m_8055_(at);
            // A seed may no longer be a tree part, for example after clearing earlier in the same
            // call, so it is dropped.
            if (!isTree(state)) {
                continue;
            }
            // Leaves are recorded for removal but never expanded, so the search cannot hop from
            // one tree to another through touching canopies.
            boolean isWood = !state.m_204336_(BlockTags.f_13035_);
            logs.add(at);
            if (!isWood) {
                continue;
            }
            // spread through wood only, and only within the corridor
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = at.m_7918_(dx, dy, dz);
                        // All 26 neighbours are tried, but only within 14 blocks of the trail's
                        // centre row in z, so trunks beyond the corridor are not followed.
                        if (Math.abs(next.m_123343_() - (this.origin.m_123343_() + Farm.ROAD_Z)) <= 14
                                && seen.add(next)) {
                            BlockState nextState = this.level.m_8055_(next);
                            if (isTree(nextState) && !nextState.m_204336_(BlockTags.f_13035_)) {
                                queue.add(next);
                            }
                        }
                    }
                }
            }
        }
        // the leaves within four steps of the felled wood
        Map<BlockPos, Integer> leafDepth = new HashMap<>();
        ArrayDeque<BlockPos> leaves = new ArrayDeque<>();
        // Only the wood found seeds the leaf search at depth 0; leaves already in logs are not
        // seeds.
        for (BlockPos log : logs) {
            if (!this.level.m_8055_(log).m_204336_(BlockTags.f_13035_)) {
                leafDepth.put(log, 0);
                leaves.add(log);
            }
        }
        List<BlockPos> remove = new ArrayList<>(logs);
        while (!leaves.isEmpty()) {
            BlockPos at = leaves.poll();
            int depth = leafDepth.get(at);
            // Depth 4 entries are kept but not expanded, so leaves and the two listed blocks are
            // taken at most four face steps from the wood.
            if (depth >= 4) {
                continue;
            }
            for (Direction dir : Direction.values()) {
                BlockPos next = at.m_121945_(dir);
                if (leafDepth.containsKey(next)) {
                    continue;
                }
                BlockState nextState = this.level.m_8055_(next);
                if (nextState.m_204336_(BlockTags.f_13035_) || nextState.m_60713_(Blocks.f_50191_)
                        || nextState.m_60713_(Blocks.f_50262_)) {
                    leafDepth.put(next, depth + 1);
                    leaves.add(next);
                    remove.add(next);
                }
            }
        }
        BlockState air = Blocks.f_50016_.m_49966_();
        // remove starts with every entry of logs and gains the leaves found, so a position can be
        // written twice; the second write of air changes nothing.
        for (BlockPos pos : remove) {
            this.level.m_7731_(pos, air, FLAGS);
            BlockPos below = pos.m_7495_();
            // If the block left beneath a removed one is either of the two listed blocks, it
            // becomes grass.
            if (this.level.m_8055_(below).m_60713_(Blocks.f_50599_)
                    || this.level.m_8055_(below).m_60713_(Blocks.f_152549_)) {
                this.level.m_7731_(below, Blocks.f_50440_.m_49966_(), FLAGS);
            }
        }
        if (!remove.isEmpty()) {
            MulberryCounty.LOGGER.info("Cleared {} blocks of trees from the trail", remove.size());
        }
    }

    // --- the house ----------------------------------------------------------

    private static final int ROOF_PEAK = 16;

    /** The roof's height over a column: the main gable, raised by the cross-gable where that is higher. */
    public static int roofY(int x, int z) {
        // The main gable peaks at 16 on the ridge row z = 7 and drops one per row, to 9 at z = 0
        // and z = 14 and to 8 on the overhangs. Inside x 7 to 13, z 10 to 15, the cross-gable wins
        // where it is higher; for example, (10, 14) gives max(9, 13) = 13.
        int main = ROOF_PEAK - Math.abs(z - 7);
        if (x >= 7 && x <= 13 && z >= 10 && z <= 15) {
            return Math.max(main, dormerY(x));
        }
        return main;
    }

    /** The cross-gable's height, its ridge at x = 10. */
    private static int dormerY(int x) {
        // Peaks at 13 on x = 10, falling to 10 at x = 7 and x = 13.
        return 13 - Math.abs(x - 10);
    }

    private static boolean crossGable(int x, int z) {
        // True only where the cross-gable is strictly higher. At (10, 10) both are 13, so the main
        // roof's block is used; at (7, 12) the cross-gable gives 10 against 11, so it is false.
        return x >= 7 && x <= 13 && z >= 10 && z <= 15 && dormerY(x) > ROOF_PEAK - Math.abs(z - 7);
    }

    private void house() {
        BlockState air = Blocks.f_50016_.m_49966_();
        // The cleared box covers the roof's overhang at x -1 to 23 and z -1 to 15, and its peak
        // height of 16.
        fill(-1, 0, -1, 23, 18, 15, air);

        BlockState foundation = Blocks.f_50222_.m_49966_();
        BlockState trim = Blocks.f_50472_.m_49966_();
        BlockState sidingX = log(Blocks.f_50006_, Direction.Axis.X);
        BlockState sidingZ = log(Blocks.f_50006_, Direction.Axis.Z);
        // foundation, ground floor and the upper floor at y=5
        for (int x = 0; x <= Farm.HOUSE_X; x++) {
            for (int z = 0; z <= Farm.HOUSE_Z; z++) {
                // The outer ring gets foundation at floor level, and the whole footprint gets
                // foundation at y = -1. Only inner cells get the upper floor at y = 5, using beams
                // where beam() says so.
                boolean ring = x == 0 || x == Farm.HOUSE_X || z == 0 || z == Farm.HOUSE_Z;
                set(x, 0, z, ring ? foundation : floorBlock(x, z));
                set(x, -1, z, foundation);
                if (!ring) {
                    set(x, 5, z, beam(x, z) ? log(Blocks.f_50004_, Direction.Axis.X)
                            : Blocks.f_50741_.m_49966_());
                }
            }
        }

        // outer walls up to the roof
        for (int x = 0; x <= Farm.HOUSE_X; x++) {
            for (int z = 0; z <= Farm.HOUSE_Z; z++) {
                boolean xWall = x == 0 || x == Farm.HOUSE_X;
                boolean zWall = z == 0 || z == Farm.HOUSE_Z;
                if (!xWall && !zWall) {
                    continue;
                }
                // Each wall column rises to just below the roof over it, which gives the end walls
                // their triangular gables; for example, z = 0 stops at y 8, while a west-wall
                // column at z = 7 reaches y 15.
                int top = roofY(x, z) - 1;
                for (int y = 1; y <= top; y++) {
                    BlockState state;
                    if (xWall && zWall) {
                        state = trim;
                    } else if (y == 5) {
                        state = trim; // the belt course between the storeys
                    } else {
                        // Siding logs lie along the wall they belong to: the west and east walls
                        // run along z, the north and south walls along x.
                        state = xWall ? sidingZ : sidingX;
                    }
                    set(x, y, z, state);
                }
            }
        }

        // The lining must exist before the windows, since window() clears the lining cell behind
        // each pane; lining after the windows would cover the glass.
        lining();

        // {wall, from, to, bottomY, topY}
        for (int[] w : new int[][] {
                {0, 4, 5, 2, 3}, {0, 9, 10, 2, 3},
                {3, 3, 5, 2, 3}, {3, 14, 15, 2, 3}, {1, 3, 4, 2, 3}, {1, 10, 10, 2, 3},
                {2, 4, 5, 2, 3}, {3, 18, 19, 2, 3}, {2, 18, 19, 2, 3},
                {0, 6, 8, 7, 8}, {1, 3, 4, 7, 8}, {1, 10, 11, 7, 8},
                {2, 4, 5, 7, 8}, {3, 4, 5, 7, 8}, {3, 9, 11, 7, 9},
                {3, 14, 15, 7, 8}, {0, 7, 7, 12, 12}, {1, 7, 7, 12, 12},
                {3, 18, 19, 7, 8}, {2, 18, 19, 7, 8}}) {
            window(w[0], w[1], w[2], w[3], w[4]);
        }
        // A north-wall window with its bottom at y = 1, so its lower frame row falls on the floor
        // course at y = 0.
        window(2, 13, 15, 1, 3);
        window(2, 9, 11, 6, 8);

        // front door
        door(Farm.FRONT_DOOR.m_123341_(), Farm.FRONT_DOOR.m_123342_(), Farm.FRONT_DOOR.m_123343_(),
                Blocks.f_50485_, Direction.SOUTH);
        set(10, 1, 13, air);
        set(10, 2, 13, air);
        // back door
        door(14, 1, 0, Blocks.f_50485_, Direction.NORTH);
        // A door at floor level y = 6 in the north wall, which opens onto the back porch roof that
        // porches() builds at y = 5 with a fence around it.
        door(10, 6, 0, Blocks.f_50485_, Direction.NORTH);
        // east door with a step
        door(22, 1, 6, Blocks.f_50485_, Direction.EAST);
        set(21, 1, 6, air);
        set(21, 2, 6, air);
        // Placed by connect() so the outside step can join any stair shapes beside it.
        connect(23, 0, 6, stairs(Blocks.f_50269_, Direction.WEST, Half.BOTTOM));

        // roof() and ceilings() only read roofY(), but stairs() must follow the upper floor so its
        // headroom cut through y = 5 is not filled again.
        roof();
        ceilings();
        stairs();
    }

    /** The ground floor: one kind of planks in the hall, another everywhere else. */
    private BlockState floorBlock(int x, int z) {
        // The hall strip, x 9 to 11 and z 6 to 13, uses its own planks.
        if (x >= 9 && x <= 11 && z >= 6 && z <= 13) {
            return Blocks.f_50741_.m_49966_();
        }
        return Blocks.f_50745_.m_49966_();
    }

    /** Beams in the upper floor above the west rooms. */
    private static boolean beam(int x, int z) {
        // Beam rows every three blocks (z = 3, 6, 9, 12) over the rooms up to x = 11; they are
        // logs along x, set into the y = 5 floor.
        return x <= 11 && (z == 3 || z == 6 || z == 9 || z == 12);
    }

    /** The inner wall linings, room walls and inner doors of both storeys. */
    private void lining() {
        BlockState oakX = log(Blocks.f_50010_, Direction.Axis.X);
        BlockState oakZ = log(Blocks.f_50010_, Direction.Axis.Z);
        BlockState damask = ModBlocks.DAMASK_WALLPAPER.get().m_49966_();
        BlockState gold = ModBlocks.DAMASK_WALLPAPER_GOLD.get().m_49966_();
        BlockState terracotta = Blocks.f_50352_.m_49966_();
        BlockState tiles = ModBlocks.BEIGE_TILES.get().m_49966_();
        // ground floor
        for (int y = 1; y <= 4; y++) {
            for (int z = 1; z <= 13; z++) {
                set(1, y, z, oakZ);
                set(21, y, z, oakZ);
            }
            for (int x = 1; x <= 21; x++) {
                boolean hall = x >= 8 && x <= 12;
                set(x, y, 1, hall ? damask : oakX);
                set(x, y, 13, hall ? damask : oakX);
            }
            // hallway side walls
            for (int z = 2; z <= 12; z++) {
                set(8, y, z, damask);
                set(12, y, z, damask);
            }
            for (int x = 9; x <= 11; x++) {
                set(x, y, 6, damask);
            }
            for (int z = 2; z <= 5; z++) {
                set(9, y, z, damask);
                set(11, y, z, damask);
            }
        }
        // wide openings from the hallway, arched with upside-down stairs
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState quartzStairs = Blocks.f_50284_.m_49966_();
        // The west opening is three wide (z 9 to 11) and three high, topped with trim at y = 4.
        // Top-half stairs at its two outer columns at y 3, facing north and south, round its upper
        // corners.
        for (int z = 9; z <= 11; z++) {
            for (int y = 1; y <= 3; y++) {
                set(8, y, z, air);
            }
        }
        set(8, 4, 9, Blocks.f_50472_.m_49966_());
        set(8, 4, 10, Blocks.f_50472_.m_49966_());
        set(8, 4, 11, Blocks.f_50472_.m_49966_());
        set(8, 3, 9, quartzStairs.m_61124_(StairBlock.f_56841_, Direction.NORTH)
                .m_61124_(StairBlock.f_56842_, Half.TOP));
        set(8, 3, 11, quartzStairs.m_61124_(StairBlock.f_56841_, Direction.SOUTH)
                .m_61124_(StairBlock.f_56842_, Half.TOP));
        // The east opening is two wide (z 10 to 11), with the same trim and arch treatment.
        for (int z = 10; z <= 11; z++) {
            for (int y = 1; y <= 3; y++) {
                set(12, y, z, air);
            }
            set(12, 4, z, Blocks.f_50472_.m_49966_());
        }
        set(12, 3, 10, quartzStairs.m_61124_(StairBlock.f_56841_, Direction.NORTH)
                .m_61124_(StairBlock.f_56842_, Half.TOP));
        set(12, 3, 11, quartzStairs.m_61124_(StairBlock.f_56841_, Direction.SOUTH)
                .m_61124_(StairBlock.f_56842_, Half.TOP));
        // The door in the z = 6 cross wall, which leads from the hall into the cellar-step
        // passage.
        door(10, 1, 6, Blocks.f_50485_, Direction.NORTH);

        // upper floor, walls up to the roof or the ceiling at y=11
        for (int z = 1; z <= 13; z++) {
            // Upper walls rise to y 11 or to just below the roof, whichever is lower; at z = 1,
            // roofY is 10, so the wall stops at y 9.
            for (int y = 6; y <= Math.min(roofY(1, z) - 1, 11); y++) {
                set(1, y, z, terracotta);
            }
            for (int y = 6; y <= Math.min(roofY(17, z) - 1, 11); y++) {
                set(17, y, z, z <= 7 ? tiles : damask);
            }
            for (int y = 6; y <= Math.min(roofY(21, z) - 1, 11); y++) {
                set(21, y, z, z <= 7 ? terracotta : gold);
            }
        }
        // The inner cross walls at z = 7, and the hall walls at x = 8 and 12, stop at y 10 rather
        // than 11.
        for (int x = 18; x <= 20; x++) {
            for (int y = 6; y <= Math.min(roofY(x, 7) - 1, 10); y++) {
                set(x, y, 7, gold);
            }
        }
        for (int x = 1; x <= 21; x++) {
            // Colour bands by x: up to 7, 8 to 12, 13 to 17, and above 17, each band matching the
            // room behind that stretch of wall.
            BlockState north = x <= 7 ? terracotta : x <= 12 ? gold : x <= 17 ? tiles : terracotta;
            BlockState south = x <= 7 ? terracotta : x <= 12 ? gold : x <= 17 ? damask : gold;
            for (int y = 6; y <= Math.min(roofY(x, 1) - 1, 11); y++) {
                set(x, y, 1, north);
            }
            for (int y = 6; y <= Math.min(roofY(x, 13) - 1, 11); y++) {
                set(x, y, 13, south);
            }
        }
        for (int z = 2; z <= 12; z++) {
            for (int y = 6; y <= Math.min(roofY(8, z) - 1, 10); y++) {
                set(8, y, z, gold);
                set(12, y, z, gold);
            }
        }
        for (int x = 13; x <= 16; x++) {
            for (int y = 6; y <= Math.min(roofY(x, 7) - 1, 10); y++) {
                set(x, y, 7, tiles);
            }
        }
        // Upper-floor doors: from the hall west and east at z = 4, east at z = 12, from the middle
        // room east through x = 17, and north through the z = 7 wall of the east rooms.
        door(8, 6, 4, Blocks.f_50485_, Direction.WEST);
        door(12, 6, 4, Blocks.f_50485_, Direction.EAST);
        door(12, 6, 12, Blocks.f_50485_, Direction.EAST);
        door(17, 6, 12, Blocks.f_50485_, Direction.EAST);
        door(19, 6, 7, Blocks.f_50485_, Direction.NORTH);
    }

    // --- windows ------------------------------------------------------------

    /**
     * A pane of glass in the outer wall framed in trim (except on the belt
     * course), with the lining behind it cleared.
     */
    private void window(int wall, int from, int to, int bottom, int top) {
        BlockState trim = Blocks.f_50472_.m_49966_();
        BlockState pane = Blocks.f_50185_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        // Walks a ring one block wider than the pane rectangle. For example, window(0, 4, 5, 2, 3)
        // puts panes at x = 0, z 4 to 5, y 2 to 3, clears the lining at x = 1 behind them, and
        // lays trim over z 3 to 6 and y 1 to 4.
        for (int a = from - 1; a <= to + 1; a++) {
            for (int y = bottom - 1; y <= top + 1; y++) {
                boolean inside = a >= from && a <= to && y >= bottom && y <= top;
                int[] outer = wallCell(wall, a, false);
                int[] inner = wallCell(wall, a, true);
                if (inside) {
                    // Panes go through connect() so that fixShapes() can join them to each other
                    // and to the frame.
                    connect(outer[0], y, outer[1], pane);
                    set(inner[0], y, inner[1], air);
                } else if (y != 5) {
                    set(outer[0], y, outer[1], trim);
                }
            }
        }
    }

    /** A (dx, dz) cell along a wall; {@code lining} steps one block inside the face. */
    private static int[] wallCell(int wall, int along, boolean lining) {
        // Returns {dx, dz}; lining moves one block inward from the face. For example, wall 1 with
        // along = 10 and lining set gives {HOUSE_X - 1, 10}.
        int d = lining ? 1 : 0;
        return switch (wall) {
            case 0 -> new int[] {d, along};      // west
            case 1 -> new int[] {Farm.HOUSE_X - d, along}; // east
            case 2 -> new int[] {along, d};      // north
            default -> new int[] {along, Farm.HOUSE_Z - d}; // south
        };
    }

    // --- roof ---------------------------------------------------------------

    /** The gable roof with its ridge at z = 7, and the cross-gable with its ridge at x = 10. */
    private void roof() {
        BlockState ridge = Blocks.f_152559_.m_49966_();
        for (int x = -1; x <= 23; x++) {
            for (int z = -1; z <= 15; z++) {
                // Each column in the overhang rectangle gets exactly one roof block at roofY(),
                // and connect() lets fixShapes() turn stairs that meet at the valleys into corner
                // shapes.
                int y = roofY(x, z);
                BlockState state;
                if (crossGable(x, z)) {
                    // Cross-gable stairs face toward their ridge at x = 10: EAST on the west slope
                    // and WEST on the east slope.
                    state = x == 10 ? ridge : stairs(Blocks.f_152560_, x < 10 ? Direction.EAST : Direction.WEST, Half.BOTTOM);
                } else {
                    // ROOF_PEAK - 9 is 7, the ridge row of roofY(). Stairs south of it face SOUTH
                    // and those north of it face NORTH, rising toward the ridge.
                    state = z == ROOF_PEAK - 9 ? ridge
                            : stairs(Blocks.f_152560_, z < ROOF_PEAK - 9 ? Direction.SOUTH : Direction.NORTH, Half.BOTTOM);
                }
                connect(x, y, z, state);
            }
        }
    }

    /**
     * Upper-floor ceilings: flat at y=11 where the roof is high enough,
     * otherwise upside-down stairs just under the roof slope. The inner wall
     * columns are skipped.
     */
    private void ceilings() {
        BlockState planks = Blocks.f_50741_.m_49966_();
        for (int x = 2; x <= 20; x++) {
            for (int z = 2; z <= 12; z++) {
                // Skips the inner wall columns at x = 8, 12 and 17, so their walls are not
                // replaced.
                if (x == 8 || x == 12 || x == 17) {
                    continue;
                }
                int top = roofY(x, z) - 1;
                // Where the roof's underside is at or above 11, the ceiling is flat at 11. For
                // example, z = 3 has roofY 12 and gets planks, while z = 2 has roofY 11, so an
                // upside-down stair goes at y 10 facing NORTH, toward the low side.
                if (top >= 11) {
                    set(x, 11, z, planks);
                } else {
                    Direction low;
                    if (crossGable(x, z)) {
                        // Under the cross-gable the low side is away from x = 10; for example, (8,
                        // 13) has roofY 11 and gets a stair at y 10 facing WEST.
                        low = x < 10 ? Direction.WEST : Direction.EAST;
                    } else {
                        low = z < ROOF_PEAK - 9 ? Direction.NORTH : Direction.SOUTH;
                    }
                    connect(x, top, z, stairs(Blocks.f_50269_, low, Half.TOP));
                }
            }
        }
    }

    // --- refit --------------------------------------------------------------

    /**
     * Moves the staircase of a farmhouse built with the run starting one
     * block further north (at z = 7) to its current place, clears the
     * headroom above it and sets the railing at the top.
     */
    public static void fixStairwell(ServerLevel level, Farm farm) {
        // The older layout had its steps at z 7 to 11. It is recognised by stair blocks at (11, 1,
        // 7) and at the top, (11, 5, 11). After the move (11, 1, 7) is air, so running this again
        // does nothing.
        int old = STAIR_BOTTOM_Z - 1;
        if (level.m_8055_(farm.at(11, 1, old)).m_60713_(Blocks.f_50373_)
                && level.m_8055_(farm.at(11, 5, old + STAIR_STEPS - 1)).m_60713_(Blocks.f_50373_)) {
            BlockState air = Blocks.f_50016_.m_49966_();
            BlockState step = Blocks.f_50373_.m_49966_()
                    .m_61124_(StairBlock.f_56841_, Direction.SOUTH)
                    .m_61124_(StairBlock.f_56842_, Half.BOTTOM);
            for (int i = 0; i < STAIR_STEPS; i++) {
                // Flag 3 is used here rather than FLAGS, so these writes update their neighbours
                // as normal placement does in a built world.
                level.m_7731_(farm.at(11, 1 + i, old + i), air, 3);
            }
            // The new steps go at (11, 1, 8) up to (11, 5, 12), the same positions stairs() uses
            // for a new build.
            for (int i = 0; i < STAIR_STEPS; i++) {
                level.m_7731_(farm.at(11, 1 + i, STAIR_BOTTOM_Z + i), step, 3);
            }
            for (int z = 9; z <= 11; z++) {
                level.m_7731_(farm.at(11, 5, z), air, 3);
            }
            List<BlockPos> railing = new ArrayList<>();
            railing.add(farm.at(11, 6, 8));
            for (int z = 9; z <= 11; z++) {
                railing.add(farm.at(10, 6, z));
            }
            for (BlockPos rail : railing) {
                level.m_7731_(rail, Blocks.f_50615_.m_49966_(), 3);
            }
            // a second pass, so each rail sees its neighbours already placed
            for (BlockPos rail : railing) {
                BlockState state = level.m_8055_(rail);
                level.m_7731_(rail, Block.m_49931_(state, level, rail), 3);
            }
            MulberryCounty.LOGGER.info("Moved the farmhouse staircase back a block (room at its foot, headroom on the way up)");
        }
    }

    // --- stairwell ----------------------------------------------------------

    /** The staircase up at x=11 and the steps down to the cellar at x=10. */
    private void stairs() {
        BlockState quartz = Blocks.f_50472_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        for (int i = 0; i < STAIR_STEPS; i++) {
            // Step i sits at (11, 1 + i, 8 + i), facing SOUTH, the direction of climb.
            int z = STAIR_BOTTOM_Z + i;
            int y = 1 + i;
            connect(11, y, z, stairs(Blocks.f_50373_, Direction.SOUTH, Half.BOTTOM));
            // Under the two lowest steps (z ≤ 9), the cells are filled solid; under the higher
            // ones they are cleared. For example, i = 1 fills (11, 1, 9), while i = 2 clears (11,
            // 1 to 2, 10).
            for (int below = 1; below < y && z <= 9; below++) {
                set(11, below, z, quartz);
            }
            for (int below = 1; below < y && z > 9; below++) {
                set(11, below, z, air);
            }
        }
        // Clears the x = 11 column at z = 7, in front of the lowest step, through the full
        // ground-floor height.
        for (int y = 1; y <= 4; y++) {
            set(11, y, 7, air);
        }
        // headroom through the upper floor
        for (int z = 9; z <= 11; z++) {
            set(11, 5, z, air);
        }
        // cellar steps, descending north
        for (int z = 1; z <= 5; z++) {
            // Digs the step shaft at x = 10, z 1 to 5, down to y -3; the four steps then descend
            // north from (10, 0, 5) to (10, -3, 2), each facing SOUTH, toward the top.
            for (int y = -3; y <= 0; y++) {
                set(10, y, z, air);
            }
        }
        BlockState step = stairs(Blocks.f_50194_, Direction.SOUTH, Half.BOTTOM);
        connect(10, 0, 5, step);
        connect(10, -1, 4, step);
        connect(10, -2, 3, step);
        connect(10, -3, 2, step);
        // A landing at z 0 and 1, three blocks high, floored at y -4, which meets the opening that
        // cellar() leaves at (10, y, 0).
        for (int z = 0; z <= 1; z++) {
            for (int y = -3; y <= -1; y++) {
                set(10, y, z, air);
            }
            set(10, -4, z, Blocks.f_50222_.m_49966_());
        }
        set(10, -4, 2, Blocks.f_50222_.m_49966_());
        // walls around the steps
        BlockState bricks = Blocks.f_50222_.m_49966_();
        // Brick walls at x = 9 and 11 below the passage's lining, a floor, and an end cap at z = 6
        // under the hall cross wall.
        for (int z = 1; z <= 6; z++) {
            for (int y = -4; y <= -2; y++) {
                set(9, y, z, bricks);
                set(11, y, z, bricks);
            }
            set(10, -4, z, bricks);
        }
        set(10, -3, 6, bricks);
        set(10, -2, 6, bricks);
    }

    // --- exterior porches ---------------------------------------------------

    private void porches() {
        BlockState planks = Blocks.f_50741_.m_49966_();
        BlockState slab = Blocks.f_152561_.m_49966_()
                .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);

        // front porch on the south side
        BlockState fence = Blocks.f_50480_.m_49966_();
        // Front porch floor x 0 to 18, z 15 to 17, with a slab roof at y 5 one block wider on the
        // sides and front.
        fill(0, 0, 15, 18, 0, 17, planks);
        fill(-1, 5, 15, 19, 5, 18, slab);
        // Four posts on the porch edge at z = 17: a base block at y 1 and connecting blocks at y 2
        // to 4.
        for (int x : new int[] {0, 6, 14, 18}) {
            set(x, 1, 17, Blocks.f_50471_.m_49966_());
            for (int y = 2; y <= 4; y++) {
                connect(x, y, 17, Blocks.f_50613_.m_49966_());
            }
        }
        for (int x = 1; x <= 17; x++) {
            // The railing skips the post columns and x 9 to 11, where the steps at z = 18 come up.
            if (x == 6 || x == 14 || (x >= 9 && x <= 11)) {
                continue;
            }
            connect(x, 1, 17, fence);
        }
        for (int z = 15; z <= 16; z++) {
            connect(0, 1, z, fence);
            connect(18, 1, z, fence);
        }
        for (int x = 9; x <= 11; x++) {
            connect(x, 0, 18, stairs(Blocks.f_50269_, Direction.NORTH, Half.BOTTOM));
        }
        hangingLantern(3, 4, 16);
        hangingLantern(16, 4, 16);

        // back porch on the north side, with a fenced balcony on its roof
        fill(4, 0, -4, 16, 0, -1, planks);
        fill(4, 5, -4, 16, 5, -1, planks);
        for (int x : new int[] {4, 10, 16}) {
            for (int y = 1; y <= 4; y++) {
                set(x, y, -4, log(Blocks.f_50005_, Direction.Axis.Y));
            }
        }
        // The balcony fence runs around the north, west and east edges at y 6; the house wall
        // closes the south side.
        for (int x = 4; x <= 16; x++) {
            connect(x, 6, -4, fence);
        }
        for (int z = -3; z <= -1; z++) {
            connect(4, 6, z, fence);
            connect(16, 6, z, fence);
        }
        for (int x = 9; x <= 11; x++) {
            connect(x, 0, -5, stairs(Blocks.f_50269_, Direction.SOUTH, Half.BOTTOM));
        }
        hangingLantern(7, 4, -2);
        hangingLantern(13, 4, -2);

        // lantern posts
        for (int x : new int[] {2, 18}) {
            connect(x, 0, -4, Blocks.f_50479_.m_49966_());
            connect(x, 1, -4, Blocks.f_50479_.m_49966_());
            set(x, 2, -4, Blocks.f_50681_.m_49966_());
        }
    }

    /** The cellar under the back porch, reached by the steps from the hall. */
    private void cellar() {
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState wall = Blocks.f_50652_.m_49966_();
        // The cellar box is x 4 to 16 and z -5 to 0: a floor at y -4, walls on the edge cells for
        // y -3 to -1, and air inside.
        for (int x = 4; x <= 16; x++) {
            for (int z = -5; z <= 0; z++) {
                boolean edge = x == 4 || x == 16 || z == -5 || z == 0;
                for (int y = -4; y <= -1; y++) {
                    if (y == -4) {
                        set(x, y, z, Blocks.f_50222_.m_49966_());
                    } else if (edge) {
                        // the opening to the steps stays clear
                        if (x != 10 || z != 0) {
                            set(x, y, z, wall);
                        }
                    } else {
                        set(x, y, z, air);
                    }
                }
            }
        }

        hangingLantern(10, -1, -3);
        set(Farm.CELLAR_STORES.m_123341_(), Farm.CELLAR_STORES.m_123342_(), Farm.CELLAR_STORES.m_123343_(),
                facing(Blocks.f_50087_, Direction.SOUTH));
        set(8, -3, -4, Blocks.f_50618_.m_49966_());
        set(9, -3, -4, Blocks.f_50618_.m_49966_());
        set(14, -3, -4, facing(Blocks.f_50094_, Direction.SOUTH));
        set(15, -1, -4, Blocks.f_50033_.m_49966_());
        set(5, -1, -1, Blocks.f_50033_.m_49966_());
        set(Farm.FUSE_BOX.m_123341_(), Farm.FUSE_BOX.m_123342_(), Farm.FUSE_BOX.m_123343_(),
                facing(ModBlocks.FUSE_BOX.get(), Direction.SOUTH));
    }


    // --- interior -----------------------------------------------------------

    /** Furniture on both floors. */
    private void interior() {
        // living room
        for (int z = 7; z <= 9; z++) {
            // Couch pieces go through connect() so that fixShapes() can join the three of them.
            connect(2, 1, z, facing(ModBlocks.COUCH.get(), Direction.EAST));
        }
        set(2, 1, 6, facing(ModBlocks.SIDE_TABLE.get(), Direction.EAST));
        set(2, 2, 6, facing(ModBlocks.DESK_LAMP.get(), Direction.EAST));
        set(2, 1, 10, facing(ModBlocks.SIDE_TABLE.get(), Direction.EAST));
        set(Farm.RADIO.m_123341_(), Farm.RADIO.m_123342_(), Farm.RADIO.m_123343_(),
                facing(ModBlocks.RADIO.get(), Direction.EAST));
        set(Farm.TV.m_123341_(), Farm.TV.m_123342_(), Farm.TV.m_123343_(),
                facing(ModBlocks.CRT_TV.get(), Direction.WEST));
        // One layer at y 1 over x 3 to 6 and z 6 to 10, in front of the couch.
        fill(3, 1, 6, 6, 1, 10, Blocks.f_50348_.m_49966_());
        fill(2, 1, 2, 3, 2, 2, Blocks.f_50078_.m_49966_());
        set(4, 4, 4, ModBlocks.CEILING_LIGHT.get().m_49966_());
        set(4, 4, 11, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // hall
        set(9, 1, 12, facing(ModBlocks.COAT_RACK.get(), Direction.NORTH));
        fill(9, 1, 7, 10, 1, 11, Blocks.f_50348_.m_49966_());
        set(10, 4, 9, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // kitchen
        tall(Farm.FRIDGE.m_123341_(), Farm.FRIDGE.m_123342_(), Farm.FRIDGE.m_123343_(),
                ModBlocks.FRIDGE.get(), Direction.WEST);
        set(16, 1, 11, facing(ModBlocks.KITCHEN_COUNTER.get(), Direction.WEST));
        set(16, 1, 10, facing(ModBlocks.KITCHEN_SINK.get(), Direction.WEST));
        set(16, 1, 9, facing(ModBlocks.KITCHEN_COUNTER.get(), Direction.WEST));
        set(16, 1, 8, facing(ModBlocks.KITCHEN_COUNTER.get(), Direction.WEST));
        set(15, 1, 12, facing(ModBlocks.STOVE.get(), Direction.NORTH));
        set(14, 1, 12, facing(ModBlocks.KITCHEN_COUNTER.get(), Direction.NORTH));
        set(13, 1, 12, facing(ModBlocks.KITCHEN_COUNTER.get(), Direction.NORTH));
        for (int x = 13; x <= 15; x++) {
            set(x, 3, 12, facing(ModBlocks.WALL_CABINET.get(), Direction.NORTH));
        }
        // The east counter run at x = 20, z 8 to 12, with the sink at z = 10 and no wall cabinet
        // above the sink.
        for (int z = 8; z <= 12; z++) {
            set(20, 1, z, facing(z == 10 ? ModBlocks.KITCHEN_SINK.get() : ModBlocks.KITCHEN_COUNTER.get(), Direction.WEST));
            if (z != 10) {
                set(20, 3, z, facing(ModBlocks.WALL_CABINET.get(), Direction.WEST));
            }
        }
        for (int x = 18; x <= 19; x++) {
            set(x, 1, 12, facing(ModBlocks.KITCHEN_COUNTER.get(), Direction.NORTH));
            set(x, 3, 12, facing(ModBlocks.WALL_CABINET.get(), Direction.NORTH));
        }
        set(18, 1, 9, facing(ModBlocks.DINING_TABLE.get(), Direction.NORTH));
        set(18, 1, 8, facing(ModBlocks.DINING_CHAIR.get(), Direction.SOUTH));
        set(18, 1, 10, facing(ModBlocks.DINING_CHAIR.get(), Direction.NORTH));
        set(18, 4, 10, ModBlocks.CEILING_LIGHT.get().m_49966_());
        set(20, 1, 3, facing(ModBlocks.SIDE_TABLE.get(), Direction.WEST));
        set(20, 2, 3, facing(ModBlocks.DESK_LAMP.get(), Direction.WEST));
        set(20, 1, 2, Blocks.f_50618_.m_49966_());
        set(19, 4, 4, ModBlocks.CEILING_LIGHT.get().m_49966_());
        set(13, 1, 8, facing(ModBlocks.KITCHEN_COUNTER.get(), Direction.EAST));
        set(Farm.PHONE.m_123341_(), Farm.PHONE.m_123342_(), Farm.PHONE.m_123343_(),
                facing(ModBlocks.PHONE.get(), Direction.EAST));
        set(Farm.TRASH_BAG.m_123341_(), Farm.TRASH_BAG.m_123342_(), Farm.TRASH_BAG.m_123343_(),
                facing(ModBlocks.TRASH_BAG.get(), Direction.EAST));
        set(14, 4, 10, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // the chores sign, filled in by decorations()
        set(Farm.CHORES_NOTE.m_123341_(), Farm.CHORES_NOTE.m_123342_(), Farm.CHORES_NOTE.m_123343_(),
                Blocks.f_50158_.m_49966_().m_61124_(WallSignBlock.f_58064_, Direction.WEST));

        // dining room
        for (int x = 14; x <= 15; x++) {
            // A 2 × 2 table at x 14 to 15, z 3 to 4, with a chair on every side facing in.
            for (int z = 3; z <= 4; z++) {
                set(x, 1, z, facing(ModBlocks.DINING_TABLE.get(), Direction.NORTH));
            }
            set(x, 1, 2, facing(ModBlocks.DINING_CHAIR.get(), Direction.SOUTH));
            set(x, 1, 5, facing(ModBlocks.DINING_CHAIR.get(), Direction.NORTH));
        }
        for (int z = 3; z <= 4; z++) {
            set(13, 1, z, facing(ModBlocks.DINING_CHAIR.get(), Direction.EAST));
            set(16, 1, z, facing(ModBlocks.DINING_CHAIR.get(), Direction.WEST));
        }
        set(15, 4, 4, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // --- upper floor, west room ---
        bed(Farm.BED_FOOT.m_123341_(), Farm.BED_FOOT.m_123342_(), Farm.BED_FOOT.m_123343_(),
                Blocks.f_50026_, Direction.WEST);
        set(2, 6, 11, facing(ModBlocks.SIDE_TABLE.get(), Direction.EAST));
        set(2, 7, 11, facing(ModBlocks.DESK_LAMP.get(), Direction.EAST));
        set(2, 6, 6, facing(ModBlocks.DESK.get(), Direction.EAST));
        set(2, 6, 7, facing(ModBlocks.DESK.get(), Direction.EAST));
        set(2, 7, 6, facing(ModBlocks.DESK_LAMP.get(), Direction.EAST));
        connect(3, 6, 6, stairs(Blocks.f_50269_, Direction.EAST, Half.BOTTOM));
        fill(3, 6, 8, 6, 6, 10, Blocks.f_50348_.m_49966_());
        set(6, 6, 2, Blocks.f_50078_.m_49966_());
        set(7, 6, 2, Blocks.f_50078_.m_49966_());
        set(5, 6, 2, facing(Blocks.f_50087_, Direction.SOUTH));
        set(5, 10, 7, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // upper hall, with the railing around the stairwell
        fill(9, 6, 2, 10, 6, 12, Blocks.f_50348_.m_49966_());
        for (int z = 9; z <= 11; z++) {
            // The railing cells match the ones fixStairwell() writes: x = 10 for z 9 to 11 along
            // the stairwell, and (11, 6, 8) at its head.
            connect(10, 6, z, Blocks.f_50615_.m_49966_());
        }
        connect(11, 6, 8, Blocks.f_50615_.m_49966_());
        set(10, 10, 5, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // bathroom
        fill(13, 5, 2, 16, 5, 6, Blocks.f_50471_.m_49966_());
        set(16, 6, 3, facing(ModBlocks.KITCHEN_SINK.get(), Direction.WEST));
        set(16, 7, 3, facing(ModBlocks.MIRROR.get(), Direction.WEST));
        set(16, 6, 5, facing(ModBlocks.TOILET.get(), Direction.WEST));
        for (int x = 13; x <= 14; x++) {
            set(x, 6, 3, facing(ModBlocks.SHOWER_CURTAIN.get(), Direction.NORTH));
            set(x, 7, 3, facing(ModBlocks.SHOWER_CURTAIN.get(), Direction.NORTH));
        }
        set(13, 8, 2, Blocks.f_152587_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.SOUTH));
        tall(Farm.CLOSET.m_123341_(), Farm.CLOSET.m_123342_(), Farm.CLOSET.m_123343_(),
                ModBlocks.CLOSET.get(), Farm.CLOSET_FACING);
        set(15, 10, 4, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // --- upper floor, middle room ---
        bed(15, 6, 9, Blocks.f_50028_, Direction.EAST);
        bed(15, 6, 10, Blocks.f_50028_, Direction.EAST);
        set(16, 6, 11, facing(ModBlocks.SIDE_TABLE.get(), Direction.WEST));
        set(16, 7, 11, facing(ModBlocks.DESK_LAMP.get(), Direction.WEST));
        set(13, 6, 12, facing(ModBlocks.SIDE_TABLE.get(), Direction.NORTH));
        fill(13, 6, 8, 14, 6, 11, Blocks.f_50343_.m_49966_());
        set(14, 10, 10, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // --- upper floor, east room ---
        bed(20, 6, 11, Blocks.f_50025_, Direction.NORTH);
        set(20, 6, 9, facing(ModBlocks.SIDE_TABLE.get(), Direction.WEST));
        set(20, 7, 9, facing(ModBlocks.DESK_LAMP.get(), Direction.WEST));
        set(20, 6, 12, facing(Blocks.f_50087_, Direction.WEST));
        set(18, 6, 9, facing(ModBlocks.DESK.get(), Direction.EAST));
        set(18, 6, 8, Blocks.f_50078_.m_49966_());
        fill(19, 6, 10, 19, 6, 11, Blocks.f_50339_.m_49966_());
        set(19, 10, 10, ModBlocks.CEILING_LIGHT.get().m_49966_());

        // --- upper floor, north-east room ---
        fill(18, 6, 2, 18, 7, 4, Blocks.f_50078_.m_49966_());
        set(20, 6, 2, Blocks.f_50618_.m_49966_());
        set(20, 6, 6, Blocks.f_50618_.m_49966_());
        set(20, 7, 6, Blocks.f_50618_.m_49966_());
        set(20, 6, 4, facing(ModBlocks.DESK.get(), Direction.WEST));
        set(19, 6, 3, Blocks.f_50348_.m_49966_());
        set(20, 9, 2, Blocks.f_50033_.m_49966_());
        set(19, 10, 4, ModBlocks.CEILING_LIGHT.get().m_49966_());
    }

    // --- barn ---------------------------------------------------------------

    /** The barn roof's height, its ridge at z = -13. */
    static int barnRoofY(int z) {
        // Peaks at 12 on the ridge row z = -13 and drops one per row; for example, z = -17 gives
        // 8.
        return 12 - Math.abs(z + 13);
    }

    private void barn() {
        BlockState red = Blocks.f_220865_.m_49966_();
        BlockState trim = Blocks.f_50472_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        int x0 = Farm.BARN_X0, x1 = Farm.BARN_X1, z0 = Farm.BARN_Z0, z1 = Farm.BARN_Z1;
        // The cleared box reaches one block past the walls and up to y 14, above the roof's peak
        // at 12.
        fill(x0 - 1, 0, z0 - 1, x1 + 1, 14, z1 + 1, air);

        fill(x0, -1, z0, x1, -1, z1, Blocks.f_50546_.m_49966_());
        // walls: the end walls up to the roof, the long walls to y=6
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean xWall = x == x0 || x == x1;
                boolean zWall = z == z0 || z == z1;
                if (!xWall && !zWall) {
                    continue;
                }
                // End walls (x0 and x1) follow the roof slope minus one; the long walls stop at y
                // 6; the corners are trim all the way up.
                int top = xWall ? barnRoofY(z) - 1 : 6;
                for (int y = 0; y <= top; y++) {
                    set(x, y, z, xWall && zWall ? trim : red);
                }
            }
        }
        // the open doorway in the south wall, framed in trim
        for (int x = 31; x <= 35; x++) {
            for (int y = 0; y <= 3; y++) {
                set(x, y, z1, air);
            }
        }
        for (int y = 0; y <= 4; y++) {
            set(30, y, z1, trim);
            set(36, y, z1, trim);
        }
        for (int x = 30; x <= 36; x++) {
            set(x, 4, z1, trim);
        }
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                int y = barnRoofY(z);
                // The ridge row gets the ridge block; the other rows get stairs that face toward
                // it, as in the house roof.
                BlockState state = z == -13 ? Blocks.f_152559_.m_49966_()
                        : stairs(Blocks.f_152560_, z < -13 ? Direction.SOUTH : Direction.NORTH, Half.BOTTOM);
                connect(x, y, z, state);
            }
        }
        hangingLantern(33, 5, z1 + 1);

        // stalls along the north wall, with gates
        BlockState fence = Blocks.f_50479_.m_49966_();
        // The stall front along z = -14 with gates at x 29, 33 and 37 facing south; the dividers
        // at x 31 and 35 run back to z -15 through -17.
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            boolean gate = x == 29 || x == 33 || x == 37;
            connect(x, 0, -14, gate ? Blocks.f_50474_.m_49966_().m_61124_(
                    FenceGateBlock.f_54117_, Direction.SOUTH) : fence);
        }
        for (int z = -17; z <= -15; z++) {
            connect(31, 0, z, fence);
            connect(35, 0, z, fence);
        }
        for (int x : new int[] {28, 32, 36}) {
            set(x, 0, -17, Blocks.f_50335_.m_49966_());
        }
        set(38, 0, -17, Blocks.f_50335_.m_49966_());
        set(38, 1, -17, Blocks.f_50335_.m_49966_());
        set(37, 0, -17, Blocks.f_50335_.m_49966_());
        set(31, 1, -14, Blocks.f_50681_.m_49966_());
        set(35, 1, -14, Blocks.f_50681_.m_49966_());
        // the feed barrel, filled in by decorations(), and a full cauldron
        set(Farm.BARN_BARREL.m_123341_(), Farm.BARN_BARREL.m_123342_(), Farm.BARN_BARREL.m_123343_(),
                Blocks.f_50618_.m_49966_());
        set(Farm.BARN_WATER.m_123341_(), Farm.BARN_WATER.m_123342_(), Farm.BARN_WATER.m_123343_(),
                Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3));
        set(Farm.BARN_HAY.m_123341_(), Farm.BARN_HAY.m_123342_(), Farm.BARN_HAY.m_123343_(),
                Blocks.f_50335_.m_49966_());
    }

    // --- paddock ------------------------------------------------------------

    private void paddock() {
        BlockState fence = Blocks.f_50479_.m_49966_();
        for (int x = Farm.PADDOCK_X0; x <= Farm.PADDOCK_X1; x++) {
            // The north fence is left out where the barn spans it, so the barn's wall serves as
            // that side.
            if (x < Farm.BARN_X0 || x > Farm.BARN_X1) {
                connect(x, 0, Farm.PADDOCK_Z0, fence); // the barn closes the rest of the north side
            }
            connect(x, 0, Farm.PADDOCK_Z1, fence);
        }
        for (int z = Farm.PADDOCK_Z0; z <= Farm.PADDOCK_Z1; z++) {
            // The west side carries the one gate, at the row of Farm.PADDOCK_GATE, facing west.
            connect(Farm.PADDOCK_X0, 0, z, z == Farm.PADDOCK_GATE.m_123343_() ? Blocks.f_50474_.m_49966_().m_61124_(
                    FenceGateBlock.f_54117_, Direction.WEST) : fence);
            connect(Farm.PADDOCK_X1, 0, z, fence);
        }
        set(Farm.TROUGH.m_123341_(), Farm.TROUGH.m_123342_(), Farm.TROUGH.m_123343_(),
                Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3));
        set(26, 0, 11, Blocks.f_50335_.m_49966_());
        set(27, 0, 11, Blocks.f_50335_.m_49966_());
    }

    // --- yard ---------------------------------------------------------------

    private void yard() {
        BlockState path = Blocks.f_152481_.m_49966_();
        // path from the porch steps to the trail
        for (int x = 9; x <= 11; x++) {
            // The path replaces the surface at y -1 from the porch steps (z = 18) south to z = 32.
            for (int z = 18; z <= 32; z++) {
                set(x, -1, z, path);
                // Row 18 keeps its contents above, which are the porch steps placed by porches().
                if (z > 18) {
                    set(x, 0, z, Blocks.f_50016_.m_49966_());
                }
            }
        }
        // yard fence along the trail, open where the path meets it
        BlockState fence = Blocks.f_50479_.m_49966_();
        for (int x = -14; x <= 48; x++) {
            // The yard fence at Farm.FENCE_Z leaves a gap at x 8 to 12, one block wider than the
            // path on each side.
            if (x < 8 || x > 12) {
                connect(x, 0, Farm.FENCE_Z, fence);
            }
        }
        set(Farm.TRASH_CAN_A.m_123341_(), Farm.TRASH_CAN_A.m_123342_(), Farm.TRASH_CAN_A.m_123343_(),
                facing(ModBlocks.TRASH_CAN.get(), Direction.SOUTH));
        set(Farm.TRASH_CAN_B.m_123341_(), Farm.TRASH_CAN_B.m_123342_(), Farm.TRASH_CAN_B.m_123343_(),
                facing(ModBlocks.TRASH_CAN.get(), Direction.SOUTH));
        // mailbox: a barrel on a fence post
        connect(13, 0, 31, fence);
        set(13, 1, 31, Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.SOUTH));

        // scatter plants over the open grass
        for (int x = -14; x <= 48; x++) {
            for (int z = -24; z <= 30; z++) {
                BlockPos ground = at(x, -1, z);
                // Only grass with air above qualifies, so path, fences and furniture already
                // placed are passed over; yard() runs after barn() and paddock() for this reason.
                if (!this.level.m_8055_(ground).m_60713_(Blocks.f_50440_)
                        || !this.level.m_8055_(ground.m_7494_()).m_60795_()) {
                    continue;
                }
                // Each qualifying cell takes one draw: below 0.10 a single plant, 0.10 to 0.13 a
                // two-block plant with its lower and upper halves, and 0.13 to 0.135 one of two
                // flowers chosen by a second draw. For example, r = 0.12 gives the tall plant.
                double r = random.nextDouble();
                if (r < 0.10) {
                    set(x, 0, z, Blocks.f_50034_.m_49966_());
                } else if (r < 0.13) {
                    set(x, 0, z, Blocks.f_50359_.m_49966_().m_61124_(
                            BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER));
                    set(x, 1, z, Blocks.f_50359_.m_49966_().m_61124_(
                            BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER));
                } else if (r < 0.135) {
                    set(x, 0, z, random.nextBoolean() ? Blocks.f_50111_.m_49966_() : Blocks.f_50115_.m_49966_());
                }
            }
        }
    }

    // --- shapes, decoration, animals ----------------------------------------

    /**
     * Recomputes the shapes of the connecting blocks, which placement with
     * FLAGS leaves unconnected.
     */
    private void fixShapes() {
        for (BlockPos pos : this.reshape) {
            BlockState state = this.level.m_8055_(pos);
            // The block's own update-from-neighbours rule yields the connected state; it is
            // written back only when it differs, again with FLAGS.
            BlockState fixed = Block.m_49931_(state, this.level, pos);
            if (fixed != state) {
                this.level.m_7731_(pos, fixed, FLAGS);
            }
        }
    }

    private void decorations() {
        // the chores sign in the kitchen
        if (this.level.m_7702_(this.origin.m_121955_(Farm.CHORES_NOTE)) instanceof SignBlockEntity sign) {
            // The four lines are translation keys, so the text follows each player's language.
            SignText text = new SignText()
                    .m_276913_(0, Component.m_237115_("sign.mulberry_county.chores.0"))
                    .m_276913_(1, Component.m_237115_("sign.mulberry_county.chores.1"))
                    .m_276913_(2, Component.m_237115_("sign.mulberry_county.chores.2"))
                    .m_276913_(3, Component.m_237115_("sign.mulberry_county.chores.3"));
            // The text is set on one face, the boolean setter is applied, and the entity is marked
            // changed so the edit is saved.
            sign.m_276956_(text, true);
            sign.m_277031_(true);
            sign.m_6596_();
        }
        frame(9, 2, 8, Direction.EAST, new ItemStack(ModItems.FLASHLIGHT.get()));
        frame(13, 3, 8, Direction.EAST, new ItemStack(Items.f_42524_));
        painting(2, 3, 8, Direction.EAST, PaintingVariants.f_218914_);
        painting(6, 3, 12, Direction.NORTH, PaintingVariants.f_218919_);
        painting(16, 3, 2, Direction.SOUTH, PaintingVariants.f_218920_);
        painting(6, 8, 12, Direction.NORTH, PaintingVariants.f_218915_);
        // the feed barrel in the barn
        if (this.level.m_7702_(this.origin.m_121955_(Farm.BARN_BARREL)) instanceof BarrelBlockEntity feed) {
            // The feed barrel gets two stacks in slots 0 and 1 and a translated display name.
            feed.m_6836_(0, new ItemStack(Items.f_42405_, 24));
            feed.m_6836_(1, new ItemStack(Items.f_42410_, 6));
            feed.m_58638_(Component.m_237115_("container.mulberry_county.horse_feed"));
        }
        // the cellar chest
        if (this.level.m_7702_(this.origin.m_121955_(Farm.CELLAR_STORES)) instanceof ChestBlockEntity stores) {
            // The chest fills slots 0, 1, 2 and 4, leaving slot 3 empty.
            stores.m_6836_(0, new ItemStack(Items.f_42406_, 8));
            stores.m_6836_(1, new ItemStack(Items.f_42000_, 16));
            stores.m_6836_(2, new ItemStack(Items.f_42413_, 8));
            stores.m_6836_(4, new ItemStack(Items.f_151065_, 4));
        }
        if (this.level.m_7702_(at(13, 1, 31)) instanceof BarrelBlockEntity mailbox) {
            mailbox.m_58638_(Component.m_237115_("container.mulberry_county.mailbox"));
        }
    }

    private void frame(int x, int y, int z, Direction facing, ItemStack item) {
        // Each call spawns a new frame entity at the block position, facing the given direction,
        // holding the given stack.
        ItemFrame frame = new ItemFrame(this.level, at(x, y, z), facing);
        frame.m_31789_(item, false);
        this.level.m_7967_(frame);
    }

    private void painting(int x, int y, int z, Direction facing, ResourceKey<PaintingVariant> variant) {
        // The painting variant is resolved to a holder from the level's registry access before the
        // painting is created.
        Holder<PaintingVariant> holder = this.level.m_9598_()
                .m_175515_(Registries.f_256836_)
                .m_246971_(variant);
        this.level.m_7967_(new Painting(this.level, at(x, y, z), facing, holder));
    }

    /** Spawns the farm's animals in the paddock. */
    private void animals() {
        // The difficulty is sampled once, at a point in the paddock, and shared by all five mobs.
        DifficultyInstance difficulty = this.level.m_6436_(at(35, 0, 3));
        // Offsets ending in .5 place each mob at a block's centre; three mobs of one type go at
        // these points, and two of another type follow.
        double[][] horses = {{31.5, 2.5}, {37.5, 6.5}, {41.5, 0.5}};
        for (double[] h : horses) {
            spawn(EntityType.f_20457_, h[0], h[1], difficulty);
        }
        spawn(EntityType.f_20557_, 29.5, 8.5, difficulty);
        spawn(EntityType.f_20557_, 34.5, 10.5, difficulty);
    }

    private void spawn(EntityType<? extends Mob> type, double x, double z, DifficultyInstance difficulty) {
        // create() can return null, in which case that mob is skipped.
        Mob mob = type.m_20615_(this.level);
        if (mob == null) {
            return;
        }
        // The mobs stand at the origin's height, on the grass at relative y -1, facing a random
        // yaw drawn from the shared Random.
        mob.m_7678_(this.origin.m_123341_() + x, this.origin.m_123342_(), this.origin.m_123343_() + z,
                this.random.nextFloat() * 360.0F, 0.0F);
        // The mob is finalised as a structure spawn, then made persistent so it is not despawned,
        // and tagged with FARM_ANIMAL_TAG before being added to the level.
        mob.m_6518_(this.level, difficulty, MobSpawnType.STRUCTURE, null, null);
        mob.m_21530_();
        mob.m_20049_(FARM_ANIMAL_TAG);
        this.level.m_7967_(mob);
    }
}
