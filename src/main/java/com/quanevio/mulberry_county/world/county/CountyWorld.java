package com.quanevio.mulberry_county.world.county;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.world.cabin.CabinLayout;
import com.quanevio.mulberry_county.world.cabin.CabinPlacer;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Decides whether this world is a county world and, for one, builds the farm and the abandoned
 * cabin beside it. The stairwell ({@link FarmBuilder#fixStairwell}) is re-dug on every start.
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class CountyWorld {
    private CountyWorld() {}

    /** The county biome; a world whose generator offers this biome alone is a county world. */
    public static final ResourceKey<Biome> BIOME =
        ResourceKey.m_135785_(Registries.f_256952_, MulberryCounty.id("mulberry_county"));

    public static final ResourceKey<WorldPreset> PRESET =
        ResourceKey.m_135785_(Registries.f_256729_, MulberryCounty.id("mulberry_county"));

    /**
     * Decide, once per save, what this world is, then build whatever of the county is still missing.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.m_129783_();
        CountyData data = CountyData.get(server);

        // The world kind is fixed on the first start and never re-checked, even if the generator
        // later changes.
        if (!data.decided) {
            data.decided = true;
            data.mulberry = usesCountyBiome(overworld);
            // Flags the data as changed so the decision is kept.
            data.m_77762_();
        }

        // A county world gets its farm the first time it starts.
        if (data.mulberry && !data.built) {
            // buildFarm sets built, so this runs on every start until a build completes.
            BlockPos origin = FarmSite.choose(overworld);
            buildFarm(server, origin);
        }

        // The abandoned cabin, out beside the farm. Placed once.
        Farm farm = data.farm();
        // The cabin goes after the farm because it is placed from the farm's origin. The flag is
        // set only after placement, so a start that fails part way places it again next time.
        if (farm != null && !data.cabin) {
            placeCabin(overworld, farm);
            data.cabin = true;
            data.m_77762_();
        }

        // Every start, not just the first.
        if (farm != null) FarmBuilder.fixStairwell(overworld, farm);
    }

    /** Where the abandoned cabin stands, relative to the farm. */
    public static final BlockPos CABIN = new BlockPos(-40, 0, 2);

    /**
     * Place the abandoned cabin beside the farm, level with the highest ground sampled under it,
     * and return its origin.
     */
    public static BlockPos placeCabin(ServerLevel level, Farm farm) {
        // CABIN is (-40, 0, 2), so the cabin stands 40 blocks west of the farm origin.
        BlockPos where = farm.at(CABIN);

        // The chunk has to exist before the terrain can be read. The whole footprint, not just its
        // corner: the clearing below reaches into every column of it.
        for (int cx = (where.m_123341_() - 4) >> 4; cx <= (where.m_123341_() + 14) >> 4; cx++) {
            for (int cz = (where.m_123343_() - 4) >> 4; cz <= (where.m_123343_() + 14) >> 4; cz++) {
                level.m_6325_(cx, cz);
            }
        }

        // Build flat on the highest ground sampled under the footprint.
        int floor = Integer.MIN_VALUE;
        // Nine samples at offsets 0, 4 and 8 on each axis, the corners, edges and centre of a 9x9
        // footprint. There are always nine, so floor never stays at MIN_VALUE.
        for (int x = 0; x < CabinLayout.SIZE; x += 4) {
            for (int z = 0; z < CabinLayout.SIZE; z += 4) {
                floor = Math.max(floor, ground(level, where.m_123341_() + x, where.m_123343_() + z));
            }
        }
        BlockPos origin = new BlockPos(where.m_123341_(), floor, where.m_123343_());

        // Clear logs and leaves out of the footprint and a three-block rim, so no tree stands
        // through the cabin.
        var cursor = new net.minecraft.core.BlockPos.MutableBlockPos();
        // The footprint 0..8 plus three blocks each side gives -3..11. Height runs 26 blocks above
        // the floor, which is left untouched.
        for (int x = -3; x <= 11; x++) {
            for (int z = -3; z <= 11; z++) {
                for (int y = 1; y <= 26; y++) {
                    cursor.m_122178_(origin.m_123341_() + x, floor + y, origin.m_123343_() + z);
                    BlockState seen = level.m_8055_(cursor);
                    if (seen.m_204336_(BlockTags.f_13106_)
                        || seen.m_204336_(BlockTags.f_13035_)) {
                        level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }

        // Facing east, toward the farm.
        CabinPlacer.place(level, origin, Direction.EAST, origin.m_121878_());

        MulberryCounty.LOGGER.info("Put the abandoned cabin near the farm at {}", origin);
        return origin;
    }

    /** Y of the highest solid ground in this column, ignoring trees. */
    private static int ground(ServerLevel level, int x, int z) {
        // Starts one below the heightmap, on its top block, then walks down past air, logs, leaves
        // and blocks that fail the last state test.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        net.minecraft.core.BlockPos.MutableBlockPos cursor = new net.minecraft.core.BlockPos.MutableBlockPos(x, y, z);
        // If no ground is found, the result is the lowest y the loop reaches, near the level's
        // bottom.
        while (y > level.m_141937_() + 1) {
            cursor.m_142448_(y);
            BlockState state = level.m_8055_(cursor);
            if (!state.m_60795_()
                && !state.m_204336_(BlockTags.f_13106_)
                && !state.m_204336_(BlockTags.f_13035_)
                && !state.m_247087_()) {
                return y;
            }
            y--;
        }
        return y;
    }

    /** Place the farm at a chosen site, and commit to the world being Mulberry. */
    public static Farm buildFarm(MinecraftServer server, BlockPos origin) {
        ServerLevel overworld = server.m_129783_();

        // The farm is built before anything is recorded. If the build fails, built stays false and
        // the next start chooses a site and builds again.
        FarmBuilder.build(overworld, origin);

        CountyData data = CountyData.get(server);
        data.mulberry = true;
        data.decided = true;
        data.built = true;
        data.origin = origin.m_7949_();
        data.m_77762_();

        Farm farm = new Farm(origin);

        // Spawn in front of the house, facing it.
        overworld.m_8733_(farm.at(10, 0, 23), 180.0F);

        // Set this integer game rule to zero for the world.
        server.m_129900_().m_46170_(GameRules.f_46147_).m_151489_(0, server);
        overworld.m_8895_().m_78151_();

        return farm;
    }

    /**
     * Whether every biome this level's generator can produce is the county biome, which identifies a
     * county world.
     */
    public static boolean usesCountyBiome(ServerLevel level) {
        Set<Holder<Biome>> seen = level.m_7726_().m_8481_().m_62218_().m_207840_();
        // An empty biome set counts as not a county world; otherwise every biome must be the
        // county one.
        return !seen.isEmpty() && seen.stream().allMatch(b -> b.m_203565_(BIOME));
    }

    /** Whether this world is the premade one. */
    public static boolean isMulberry(MinecraftServer server) {
        return CountyData.get(server).mulberry;
    }

    /** The farm in this world's overworld, or null in a procedural one. */
    @Nullable
    public static Farm farm(MinecraftServer server) {
        return CountyData.get(server).farm();
    }
}
