/*
 * Exercises the flashlight item in one world shared by three tests. It covers switching the light
 * with a right click, the glow blocks its beam places where it lands and near the player, the
 * flashlight hanging in a farmhouse frame, and the battery whose size follows the county
 * difficulty. Setup builds a wall five blocks wide and four high, eight blocks north of the spawn,
 * so a player at the spawn facing it gives the beam fixed points to check. Glow blocks are checked
 * by block type and LEVEL value; battery state is read from keys in the item's tag.
 */
package com.quanevio.mulberry_county.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.block.FlashlightGlowBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.GameSettings;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flashlight switches, lights where its beam lands, and runs on a battery set by difficulty. */
class FlashlightTest {
    @TempDir
    static Path dir;
    static StandInGame game;
    static ServerLevel level;
    /**
     * The ground height is read at (0, 0) from the motion-blocking heightmap, so the player and
     * the wall both stand on the surface.
     */
    static int ground;

    @BeforeAll
    static void start() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        level = game.player().m_284548_();
        ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        // A wall eight blocks north of the spawn.
        for (int x = -2; x <= 2; x++) {
            // The wall covers x -2 to 2 at z -8, from ground up to ground + 3.
            for (int y = 0; y < 4; y++) level.m_7731_(new BlockPos(x, ground + y, -8), Blocks.f_50069_.m_49966_(), 3);
        }
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** A player at the spawn looking at the wall, the flashlight in hand. */
    static ItemStack holdAtWall(ServerPlayer player) {
        // Places the player at (0.5, ground, 0.5) with yaw 180 and a new flashlight in the main
        // hand; the returned stack is the one whose state the tests read.
        player.m_7678_(0.5, ground, 0.5, 180.0F, 0.0F);
        ItemStack light = new ItemStack(ModItems.FLASHLIGHT.get());
        player.m_21008_(InteractionHand.MAIN_HAND, light);
        return light;
    }

    static boolean glowAt(BlockPos pos, int light) {
        // True only when the block is a flashlight glow and its LEVEL equals the given light, so a
        // glow of the wrong strength fails the check.
        return level.m_8055_(pos).m_60713_(ModBlocks.FLASHLIGHT_GLOW.get())
                && level.m_8055_(pos).m_61143_(FlashlightGlowBlock.LEVEL) == light;
    }

    @Test
    void beamLightsWhereItLandsAndGoes() {
        ServerPlayer player = game.player();
        ItemStack light = holdAtWall(player);
        player.f_8941_.rightClick();
        assertTrue(FlashlightItem.isOn(light));
        game.tick(2);
        // The spot is on the face of the wall at z -7, one block above ground, and the near point
        // is at z -1 in front of the player; the two ticks give the beam time to be placed.
        BlockPos spot = new BlockPos(0, ground + 1, -7), near = new BlockPos(0, ground + 1, -1);
        assertTrue(glowAt(spot, FlashlightBeams.SPOT_LIGHT));
        assertTrue(glowAt(near, FlashlightBeams.NEAR_LIGHT));
        // Turned away, the beam's old points go at once.
        player.m_146922_(0.0F);
        game.tick(2);
        assertTrue(level.m_8055_(spot).m_60795_());
        assertTrue(level.m_8055_(near).m_60795_());
        // Going to another dimension takes the beam's light away; switched off, nothing stays lit.
        BlockPos south = FlashlightBeams.spotOf(player);
        assertTrue(glowAt(south, FlashlightBeams.SPOT_LIGHT));
        player.m_8999_(game.server().m_129880_(ModKeys.THE_FLAT), 0.5, 5, 0.5, 0.0F, 0.0F);
        assertTrue(level.m_8055_(south).m_60795_());
        player.m_8999_(level, 0.5, ground, 0.5, 0.0F, 0.0F);
        game.tick(2);
        assertTrue(glowAt(south, FlashlightBeams.SPOT_LIGHT));
        // Switching the light off clears the glow within one tick.
        player.f_8941_.rightClick();
        assertFalse(FlashlightItem.isOn(light));
        game.tick();
        assertTrue(level.m_8055_(south).m_60795_());

        // Another player's beam goes when they log out.
        ServerPlayer other = game.login("Other");
        holdAtWall(other);
        // setOn switches the second player's light without a right click; their beam lands on the
        // same spot, and logging out clears it with no tick.
        FlashlightItem.setOn(other.m_21205_(), true);
        game.tick(2);
        assertTrue(glowAt(spot, FlashlightBeams.SPOT_LIGHT));
        game.logout(other);
        assertTrue(level.m_8055_(spot).m_60795_());
    }

    @Test
    void farmFlashlightComesDownFromItsFrame() {
        // A farmhouse built away from the wall; its flashlight hangs in a frame on the hall's west wall.
        ServerPlayer player = game.player();
        // The farmhouse command runs from (300.5, ground, 300.5) facing 180, and the farm's origin
        // is then taken as (290, ground, 280) to find the hall and the frame.
        player.m_8999_(level, 300.5, ground, 300.5, 180.0F, 0.0F);
        game.tick();
        assertEquals(1, game.command("/mulberrycounty:farmhouse"));
        Farm farm = new Farm(new BlockPos(290, ground, 280));
        // Hit from a block away with an empty hand, it drops the flashlight, which is picked up.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The player stands in the hall at farm offset (10, 1, 8) with yaw 90 and pitch 30, toward
        // the frame at offset (9, 2, 8); the click must report a hit, and the 20 ticks let the
        // dropped flashlight be picked up.
        player.m_8999_(level, farm.at(10, 1, 8).m_123341_() + 0.5, ground + 1, farm.at(10, 1, 8).m_123343_() + 0.5, 90.0F, 30.0F);
        assertTrue(Minecraft.m_91087_().standInClick(true));
        game.tick(20);
        ItemStack light = player.m_21205_();
        assertTrue(light.m_150930_(ModItems.FLASHLIGHT.get()));
        player.f_8941_.rightClick();
        assertTrue(FlashlightItem.isOn(light));
        // The frame holds nothing now.
        ItemFrame frame = level.m_6443_(ItemFrame.class, new AABB(farm.at(9, 2, 8)), f -> true).get(0);
        // Once the flashlight has come down, the frame's saved tag has no Item key.
        assertFalse(frame.m_20240_(new CompoundTag()).m_128441_("Item"));
    }

    @Test
    void batteryFollowsDifficulty() {
        ServerPlayer player = game.player();
        GameSettings settings = GameSettings.get(game.server());
        ItemStack light = holdAtWall(player);
        player.f_8941_.rightClick();
        game.tick(20);
        // At the starting difficulty no BatteryMax key is written, even after 20 ticks switched
        // on.
        assertFalse(light.m_41783_().m_128441_("BatteryMax"));

        // Hard: 6000 ticks, drained ten at a time while on, charged back by day while off.
        settings.difficulty = CountyDifficulty.HARD;
        game.tick(20);
        // The same tag object is read after each step. On HARD it holds a maximum of 6000 and at
        // least 10 used after 20 ticks; after switching off and 20 more ticks, the used count is
        // back to 0.
        CompoundTag tag = light.m_41783_();
        assertEquals(6000, tag.m_128451_("BatteryMax"));
        assertTrue(tag.m_128451_("BatteryUsed") >= 10);
        player.f_8941_.rightClick();
        game.tick(20);
        assertEquals(0, tag.m_128451_("BatteryUsed"));

        // Nightmare: 3000 ticks; the last fifth flickers, and a flat battery switches off and refuses.
        settings.difficulty = CountyDifficulty.NIGHTMARE;
        game.tick(10);
        // With a maximum of 3000, the last fifth starts at 2400, so 2800 used lies in the
        // flickering range; the loop ORs the Flick key over 100 ticks because the key need not be
        // set on every tick.
        tag.m_128405_("BatteryUsed", 2800);
        player.f_8941_.rightClick();
        boolean flickered = false;
        for (int i = 0; i < 100; i++) {
            game.tick();
            flickered |= tag.m_128471_("Flick");
        }
        assertTrue(flickered);
        // At 2995 used, only 5 remain, less than one drain of ten, so within 10 ticks the light is
        // off and a right click cannot turn it back on.
        tag.m_128405_("BatteryUsed", 2995);
        game.tick(10);
        assertFalse(tag.m_128471_("On"));
        player.f_8941_.rightClick();
        assertFalse(tag.m_128471_("On"));
        // Resets the difficulty to NORMAL for the later tests on the shared game.
        settings.difficulty = CountyDifficulty.NORMAL;
    }
}
