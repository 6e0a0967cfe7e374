/*
 * Tests blocks that keep several cells in step, and blocks that remove or restore themselves. One
 * game is started for the whole class and shared by its tests. blackoutChecksOutliveARestart stops
 * that game and starts it again on the same folder, after which the static fields point at the new
 * game. Blocks are placed either by clicks through place or directly with flags, then the game is
 * ticked and the states are read back.
 */
package com.quanevio.mulberry_county.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blocks that keep their parts together and blocks that go once what holds them goes. */
class SelfKeepingBlocksTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        // The restart test calls this again, so player and level are reset here together with
        // game.
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        player = game.player();
        level = player.m_284548_();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** The floor block at x, z (the top of the ground). */
    static BlockPos floor(int x, int z) {
        // This is one below the heightmap height, the ground block itself, so callers go one up to
        // reach the cell above it.
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
    }

    static void place(ItemStack stack, BlockPos on, Direction face) {
        // The stack goes into the main hand and then the face is clicked, the same path a player
        // takes when placing by hand.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.f_8941_.useOn(on, face);
    }

    @Test
    void partsPlaceAndBreakTogether() {
        // A closet placed by a click stands in two halves facing the player; breaking the top takes both.
        BlockPos floor = floor(6, 6);
        // The player stands three blocks south of the floor block, so a closet that faces the
        // player faces SOUTH.
        player.m_7678_(6.5, floor.m_123342_() + 1, 9.5, 180.0F, 0.0F);
        place(new ItemStack(ModItems.CLOSET.get()), floor, Direction.UP);
        // The lower half is one above the floor and the upper half two above.
        BlockState lower = level.m_8055_(floor.m_7494_()), upper = level.m_8055_(floor.m_6630_(2));
        assertEquals(DoubleBlockHalf.LOWER, lower.m_61143_(TallFurnitureBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, upper.m_61143_(TallFurnitureBlock.HALF));
        assertEquals(Direction.SOUTH, upper.m_61143_(FurnitureBlock.f_54117_));
        // Mining only the upper half must leave both cells empty.
        assertTrue(player.f_8941_.mine(floor.m_6630_(2)));
        assertTrue(level.m_8055_(floor.m_7494_()).m_60795_());
        assertTrue(level.m_8055_(floor.m_6630_(2)).m_60795_());

        // Three couches in a row join as ends and a middle; without the middle both ends stand alone.
        for (int x = 5; x <= 7; x++) place(new ItemStack(ModBlocks.COUCH.get()), floor.m_7918_(x - 6, 0, 0), Direction.UP);
        BlockPos mid = floor.m_7494_();
        // Which end reads RIGHT and which reads LEFT depends on its side of the middle, so
        // swapping these two checks would fail.
        assertEquals(CouchBlock.Part.RIGHT, level.m_8055_(mid.m_122024_()).m_61143_(CouchBlock.PART));
        assertEquals(CouchBlock.Part.MIDDLE, level.m_8055_(mid).m_61143_(CouchBlock.PART));
        assertEquals(CouchBlock.Part.LEFT, level.m_8055_(mid.m_122029_()).m_61143_(CouchBlock.PART));
        player.f_8941_.mine(mid);
        assertEquals(CouchBlock.Part.SINGLE, level.m_8055_(mid.m_122024_()).m_61143_(CouchBlock.PART));
        assertEquals(CouchBlock.Part.SINGLE, level.m_8055_(mid.m_122029_()).m_61143_(CouchBlock.PART));

        // A spine column stacked by clicks: bottom, middle, top.
        BlockPos base = floor.m_7918_(0, 0, -4);
        // Each click lands on the top of the block below, so the column grows one cell per pass,
        // from base + 1 to base + 3.
        for (int i = 0; i < 3; i++) place(new ItemStack(ModBlocks.SPINE_COLUMN.get()), base.m_6630_(i), Direction.UP);
        assertEquals(SpineColumnBlock.Part.BOTTOM, level.m_8055_(base.m_6630_(1)).m_61143_(SpineColumnBlock.PART));
        assertEquals(SpineColumnBlock.Part.MIDDLE, level.m_8055_(base.m_6630_(2)).m_61143_(SpineColumnBlock.PART));
        assertEquals(SpineColumnBlock.Part.TOP, level.m_8055_(base.m_6630_(3)).m_61143_(SpineColumnBlock.PART));
        // Removing the middle splits the column, and both cells left over go back to SINGLE.
        player.f_8941_.mine(base.m_6630_(2));
        assertEquals(SpineColumnBlock.Part.SINGLE, level.m_8055_(base.m_6630_(1)).m_61143_(SpineColumnBlock.PART));
        assertEquals(SpineColumnBlock.Part.SINGLE, level.m_8055_(base.m_6630_(3)).m_61143_(SpineColumnBlock.PART));
    }

    @Test
    void standInBlocksGoWhenNothingHoldsThem() {
        // This is one cell above the ground at x -6, z -6, away from the cells the other tests
        // use.
        BlockPos at = floor(-6, -6).m_7494_();
        // A dead light that LightsOut does not hold puts its original back after its 40-tick check.
        level.m_7731_(at, ModBlocks.DEAD_LIGHT.get().m_49966_(), 18);
        ((DeadLightBlockEntity) level.m_7702_(at)).setOriginal(ModBlocks.DESK_LAMP.get().m_49966_());
        // A flashlight glow that no beam lights goes after its 10-tick check.
        BlockPos glow = at.m_6630_(3);
        // The glow is three cells above the dead light and is set with its own flag.
        level.m_7731_(glow, ModBlocks.FLASHLIGHT_GLOW.get().m_49966_(), 2);
        // Eleven ticks is past the glow's 10-tick check but well short of the dead light's 40-tick
        // one.
        game.tick(11);
        assertTrue(level.m_8055_(glow).m_60795_());
        assertTrue(level.m_8055_(at).m_60713_(ModBlocks.DEAD_LIGHT.get()));
        // Thirty more ticks makes 41 in all, which is past the 40-tick check. The desk lamp is
        // back, and the block entity went with the dead light.
        game.tick(30);
        assertTrue(level.m_8055_(at).m_60713_(ModBlocks.DESK_LAMP.get()));
        assertEquals(null, level.m_7702_(at));

        // Claw marks on a wall and a decal on the floor go with the block they are on.
        BlockPos wall = floor(-9, -6).m_7494_();
        // A full block one above the ground at x -9 acts as the wall. The marks go on its north
        // side facing NORTH, and the decal goes on its top.
        level.m_7731_(wall, net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
        BlockPos marks = wall.m_122012_();
        level.m_7731_(marks, ModBlocks.CLAW_MARKS.get().m_49966_().m_61124_(ClawMarksBlock.FACING, Direction.NORTH), 3);
        BlockPos decal = wall.m_7494_();
        level.m_7731_(decal, ModBlocks.BLOOD_SPLATTER.get().m_49966_(), 3);
        // Mining the wall must take away both the marks and the decal through their neighbour
        // checks.
        player.f_8941_.mine(wall);
        assertTrue(level.m_8055_(marks).m_60795_());
        assertTrue(level.m_8055_(decal).m_60795_());
    }

    @Test
    void blackoutChecksOutliveARestart() {
        // A dead light of a blackout and a flashlight glow, the game stopped before their checks are due.
        BlockPos at = floor(-6, 12).m_7494_();
        level.m_7731_(at, ModBlocks.DEAD_LIGHT.get().m_49966_(), 18);
        ((DeadLightBlockEntity) level.m_7702_(at)).setOriginal(ModBlocks.DESK_LAMP.get().m_49966_());
        BlockPos glow = at.m_6630_(3);
        level.m_7731_(glow, ModBlocks.FLASHLIGHT_GLOW.get().m_49966_(), 2);
        // Five ticks in, both checks are still pending when the game stops.
        game.tick(5);
        game.stop();
        // start() rebuilds game, player and level on the same folder, so the fields now point at
        // the reloaded world.
        start();
        // Started again on the same folder, each check runs when the delay it had left is up.
        game.tick(5);
        assertTrue(level.m_8055_(glow).m_60795_());
        assertTrue(level.m_8055_(at).m_60713_(ModBlocks.DEAD_LIGHT.get()));
        // The remaining 30 ticks bring the total to 40, the dead light's check, and the desk lamp
        // must be back.
        game.tick(30);
        assertTrue(level.m_8055_(at).m_60713_(ModBlocks.DESK_LAMP.get()));
    }
}
