package com.quanevio.mulberry_county.world.county;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The farm's own upkeep: keeping the paddock gate shut, and keeping the farm animals at home.
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class FarmKeeper {
    private FarmKeeper() {}

    /** How often to look, in ticks: every two seconds. */
    private static final int CHECK_TICKS = 40;

    /** How far every player must be from the gate before it shuts, in blocks. */
    private static final double GATE_CLEAR = 4.0;

    /** Close enough to a player to be watched, in blocks. */
    private static final double WATCH_DISTANCE = 24.0;

    /** After this long out, a stray is put back whether it is watched or not. */
    private static final int GIVE_UP_TICKS = 30 * CHECK_TICKS;

    /** How long each animal has been out of the area (ticks), keyed by uuid. */
    private static final Map<UUID, Integer> STRAYING = new HashMap<>();
    
    private static int ticks;
    
    /** A new server run starts with no strays. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // STRAYING is static and outlives a server run in the same process, so old counts are
        // dropped here.
        STRAYING.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase and only on every 40th tick.
        if (event.phase != TickEvent.Phase.END || ++ticks % CHECK_TICKS != 0) return;

        MinecraftServer server = event.getServer();
        if (server == null) return;
        
        Farm farm = CountyWorld.farm(server);
        if (farm == null) return;

        ServerLevel level = server.m_129783_();
        BlockPos gate = farm.at(Farm.PADDOCK_GATE);

        // Only while the gate's chunk is loaded.
        if (!level.m_46749_(gate)) return;

        shutGate(level, gate);
        keepAnimals(level, farm);
    }

    /**
     * Close an open gate once no player is within {@link #GATE_CLEAR} blocks of it.
     */
    public static void shutGate(ServerLevel level, BlockPos gate) {
        BlockState state = level.m_8055_(gate);
        // Leaves anything that is not a gate, and any gate already shut.
        if (!(state.m_60734_() instanceof FenceGateBlock) || !state.m_61143_(FenceGateBlock.f_53341_)) return;

        Vec3 c = Vec3.m_82512_(gate);
        for (ServerPlayer player: level.m_6907_()) {
            // Any Overworld player within four blocks of the gate's centre keeps it open until a
            // later check.
            if (player.m_20182_().m_82554_(c) < GATE_CLEAR) return;
        }

        level.m_7731_(gate, state.m_61124_(FenceGateBlock.f_53341_, false), 10);
        level.m_5594_(null, gate, SoundEvents.f_11872_, SoundSource.BLOCKS, 0.8F, 0.9F);
    }

    /**
     * Bring the farm animals back when they wander. A watched stray is walked toward the gate; one
     * nobody is watching, one already at the gate, or one out too long is put back in the paddock.
     */
    public static void keepAnimals(ServerLevel level, Farm farm) {
        // Grown by one block so an animal standing on the fence line still counts as home.
        AABB home = farm.animalArea().m_82400_(1);
        // Animals more than 48 blocks sideways or 16 vertically beyond the grounds are not found,
        // so they are never brought back.
        AABB around = farm.grounds().m_82377_(48, 16, 48);
        Vec3 outsideGate = Vec3.m_82539_(farm.at(Farm.PADDOCK_GATE).m_122025_(2));

        // Farm animals are found by their tag.
        List<Mob> animals = level.m_6443_(Mob.class, around,
            mob -> mob.m_6084_() && mob.m_19880_().contains("mulberry_county.farm_animal"));
        for (Mob animal: animals) {
            // An animal at home, or in any of the three other states, has its stray count cleared.
            if (home.m_82390_(animal.m_20182_()) || animal.m_20159_() || animal.m_21523_() || animal.m_20160_()) {
                STRAYING.remove(animal.m_20148_());
                continue;
            }

            // Each check adds 40 ticks, starting at 40. On the 31st check out, 1240 exceeds
            // GIVE_UP_TICKS (1200), about a minute.
            int straying = STRAYING.merge(animal.m_20148_(), CHECK_TICKS, Integer::sum);

            // Watched means some player is within 24 blocks.
            boolean watched = level.m_45930_(animal, WATCH_DISTANCE) != null;
            boolean atGate = animal.m_20182_().m_82554_(outsideGate) < 2.5;

            // Only a watched stray that is away from the gate and not out too long is walked.
            // Walking applies only to PathfinderMob; other mobs just wait for a later check.
            if (watched && !atGate && straying <= GIVE_UP_TICKS) {
                if (animal instanceof PathfinderMob walker) {
                    walker.m_21573_().m_26519_(outsideGate.f_82479_, outsideGate.f_82480_, outsideGate.f_82481_, 1.0);
                }
                continue;
            }

            putBack(level, farm, animal, atGate);
            // The count starts again after a put-back.
            STRAYING.remove(animal.m_20148_());
        }
    }

    private static void putBack(ServerLevel level, Farm farm, Mob animal, boolean throughGate) {
        RandomSource random = animal.m_217043_();
        Vec3 to = throughGate
            ? Vec3.m_82539_(farm.at(Farm.PADDOCK_GATE).m_122030_(2))
            : Vec3.m_82539_(farm.at(28 + random.m_188503_(15), 0, -4 + random.m_188503_(14)));

        // Stops the current path before moving the animal, so it does not walk back out toward its
        // old target.
        animal.m_21573_().m_26573_();
        animal.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
    }
}
