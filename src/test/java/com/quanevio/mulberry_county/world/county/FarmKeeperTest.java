/*
 * Checks FarmKeeper's tending of the paddock in one county world that both tests share; start
 * builds it once and stop shuts it down. Each test places a horse outside animalArea, moves the
 * player near or far, and opens the gate by setting its open property. It then ticks and checks
 * the gate and where the horse ends up. Since the world carries over between tests, each test sets
 * the horse, player and gate it depends on itself.
 */
package com.quanevio.mulberry_county.world.county;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FarmKeeper brings a stray home and shuts the paddock gate once nobody is near. */
class FarmKeeperTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static ServerLevel level;
    static Farm farm;
    static ServerPlayer dev;

    @BeforeAll
    static void start() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        level = game.server().m_129783_();
        farm = CountyWorld.farm(game.server());
        dev = game.player();
        // The 20 ticks let that wake-up finish first, so it cannot move the player during a test.
        game.tick(20); // the story wakes the player on the couch 10 ticks after login
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static Horse horse() {
        // Returns the first horse found in animalArea; get(0) throws when none is inside, so it
        // must be called while one is home.
        return level.m_6443_(Horse.class, farm.animalArea(), h -> true).get(0);
    }

    private static void openGate() {
        BlockPos gate = farm.at(Farm.PADDOCK_GATE);
        // Only the open property changes; every other property of the gate keeps its value.
        level.m_7731_(gate, level.m_8055_(gate).m_61124_(FenceGateBlock.f_53341_, true), 3);
    }

    private static boolean gateOpen() {
        return level.m_8055_(farm.at(Farm.PADDOCK_GATE)).m_61143_(FenceGateBlock.f_53341_);
    }

    @Test
    void ledOutAnimalWalksHomeAndGateShuts() {
        Horse horse = horse();
        BlockPos out = farm.at(12, 0, 26);
        horse.m_6021_(out.m_123341_() + 0.5, out.m_123342_(), out.m_123343_() + 0.5);
        // The player stands 4 blocks east of the stray and so watches it, but is far from the
        // gate, which shuts within 40 ticks.
        dev.m_6021_(out.m_123341_() + 4.5, out.m_123342_(), out.m_123343_() + 0.5);
        openGate();
        game.tick(40);
        assertFalse(gateOpen());
        game.tick(20);
        assertFalse(farm.animalArea().m_82390_(horse.m_20182_()));
        // Twenty ticks later the horse is still outside but more than 3 blocks from where it was
        // placed, so it was walked rather than put back.
        assertTrue(horse.m_20182_().m_82554_(Vec3.m_82512_(out)) > 3, "the watched stray walks toward the gate");
        game.tick(400);
        // Within 400 more ticks the stray must be back inside animalArea.
        assertTrue(farm.animalArea().m_82390_(horse.m_20182_()), "still out at " + horse.m_20182_());
    }

    @Test
    void nearbyPlayerKeepsGateOpenAndUnwatchedStrayIsPutBack() {
        BlockPos gate = farm.at(Farm.PADDOCK_GATE);
        // A player standing 1.5 blocks from the gate keeps it open through 80 ticks.
        dev.m_6021_(gate.m_123341_() - 1.5, gate.m_123342_(), gate.m_123343_() + 0.5);
        openGate();
        game.tick(80);
        assertTrue(gateOpen());

        Horse horse = horse();
        BlockPos out = farm.at(-20, 0, 30);
        horse.m_6021_(out.m_123341_() + 0.5, out.m_123342_(), out.m_123343_() + 0.5);
        // With the player 200 blocks away the stray is unwatched: within 40 ticks it is back in
        // the area and the gate is shut.
        dev.m_6021_(gate.m_123341_() + 200, gate.m_123342_(), gate.m_123343_());
        game.tick(40);
        assertTrue(farm.animalArea().m_82390_(horse.m_20182_()));
        assertFalse(gateOpen());
    }
}
