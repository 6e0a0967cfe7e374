package com.quanevio.mulberry_county.world.settings;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.world.county.CountyWorld;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The single source of truth for how this world plays: the mode and difficulty are decided
 * once, then read through here.
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class Rules {
    /** Worlds younger than this many game ticks count as freshly created. */
    private static final long NEW_WORLD_TICKS = 1200;

    private Rules() {
    }

    /**
     * HIGHEST priority decides the settings before lower-priority ServerStarted listeners read the
     * mode or difficulty.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        GameSettings s = GameSettings.get(server);
        // A world is decided only once. Clearing here stops a stale pick from carrying over to a
        // later new world.
        if (s.decided) {
            PendingChoice.clear();
            return; // already decided; a pending pick does not apply to this world
        }

        ServerLevel overworld = server.m_129783_();
        boolean county = CountyWorld.usesCountyBiome(overworld);
        CountyMode mode = PendingChoice.mode();
        CountyDifficulty difficulty = PendingChoice.difficulty();
        // A pending pick only applies to a freshly created world.
        boolean fresh = overworld.m_46467_() < NEW_WORLD_TICKS;
        // Mode and difficulty fall back independently, so a pending difficulty can still apply
        // when no mode was picked.
        if (mode == null || !fresh) {
            // Dedicated servers follow the config; other worlds fall back to the defaults.
            mode = server.m_6982_() ? CountyMode.byId(ModConfigs.COMMON.serverMode.get()) : CountyMode.STRANDED;
        }
        if (difficulty == null || !fresh) {
            difficulty = server.m_6982_() ? CountyDifficulty.byId(ModConfigs.COMMON.serverDifficulty.get())
                    : CountyDifficulty.NORMAL;
        }

        // The full story needs the County biome; without it, fall back to Stranded.
        if (county) {
            mode = CountyMode.MULBERRY_COUNTY;
        } else if (mode == CountyMode.MULBERRY_COUNTY) {
            mode = CountyMode.STRANDED;
        }

        // GameTests always get a story world, picked from the world type alone.
        if (Boolean.getBoolean("mulberry_county.gametest")) {
            mode = county ? CountyMode.MULBERRY_COUNTY : CountyMode.STRANDED;
        }

        // The fields are filled first and then flagged dirty, so the decision is written with the
        // next save.
        s.decided = true;
        s.mode = mode;
        s.difficulty = difficulty;
        // The decision day becomes Night 1.
        s.firstDay = StoryTime.day(overworld.m_46468_());
        s.m_77762_();
        PendingChoice.clear();
        MulberryCounty.LOGGER.info("This world is {} on {}", mode, difficulty);
    }

    // --- mode & difficulty ---

    public static GameSettings settings(MinecraftServer server) {
        return GameSettings.get(server);
    }

    public static CountyMode mode(MinecraftServer server) {
        return settings(server).mode;
    }

    public static CountyDifficulty difficulty(MinecraftServer server) {
        return settings(server).difficulty;
    }

    /** Whether this world runs in Stranded mode. */
    public static boolean isStranded(MinecraftServer server) {
        return mode(server) == CountyMode.STRANDED;
    }

    /** Normal Mode: no story at all. */
    public static boolean isNormalMode(MinecraftServer server) {
        return mode(server) == CountyMode.NORMAL_MODE;
    }

    /** Whether the mode has any story to tell. */
    public static boolean hasStory(MinecraftServer server) {
        return mode(server).hasStory();
    }

    // --- the time axis ---

    /** The story night, counted from the day the mode was decided; never below 1. */
    public static int night(MinecraftServer server) {
        // With firstDay 5, day 7 gives Night 3. A day before firstDay clamps to 1.
        long day = StoryTime.day(server.m_129783_().m_46468_());
        return (int) Math.max(1, day - settings(server).firstDay + 1);
    }

    /** 0 on Night 1, climbing to 1 by Night 8, flat after — the dread-in-time curve. */
    public static float dread(MinecraftServer server) {
        // Night 1 gives 0, Night 4 gives 3/7 ≈ 0.43, and Night 8 onward gives 1.
        return Mth.m_14036_((night(server) - 1) / 7.0F, 0.0F, 1.0F);
    }

    /**
     * How hot the County is running right now: difficulty and the player's frequency setting
     * scale the scare rate, and dread lifts it as the nights pass.
     */
    public static float scareRate(MinecraftServer server) {
        GameSettings s = settings(server);
        // The dread factor runs from 0.75 to 1.5. HARD on HIGH at Night 8 gives 1.6 × 1.6 × 1.5 =
        // 3.84, and NORMAL on NORMAL at Night 1 gives 0.75.
        return s.difficulty.scareRate * s.frequency.multiplier * (0.75F + 0.75F * dread(server));
    }

    /** Chance for a base-rate roll, run through the scare dial and capped under certainty. */
    public static float chance(MinecraftServer server, float base) {
        // At rate 3.84, base 0.1 gives 0.384, while base 0.5 would give 1.92 and is capped to
        // 0.92.
        return Math.min(0.92F, base * scareRate(server));
    }

    /**
     * A cooldown after a beat of the given length: the higher the scare rate, the shorter the
     * wait, but never less than a fourth of it.
     */
    public static int spacing(MinecraftServer server, int ticks) {
        // A rate below 0.3 counts as 0.3, so a wait stretches to at most about 3.3 times its
        // length. With ticks 400, rate 0.41 gives 976, and rate 8 gives 50 but is floored to 100.
        return Math.max(ticks / 4, Math.round(ticks / Math.max(0.3F, scareRate(server))));
    }

    /** Difficulty damage scaling. */
    public static float damage(MinecraftServer server, float base) {
        // NIGHTMARE multiplies by 100, so nearly any hit is fatal.
        return base * difficulty(server).damage;
    }
}
