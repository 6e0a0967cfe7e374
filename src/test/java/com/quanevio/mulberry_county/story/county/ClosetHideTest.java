/*
 * Places the player at the farm closet's exit spot and runs two hides. In the first, a plain click
 * hides the player and the client's sneak key brings them out. In the second, a command starts the
 * break-in hide, the client minigame runs out unheld and the threat bursts in. ClientStory.mode
 * shows each step on the client, and positions are compared with ClosetBlock's hiding and exit
 * spots within 0.01.
 */
package com.quanevio.mulberry_county.story.county;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.block.ClosetBlock;
import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.client.gui.ClosetMinigameScreen;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The farm's closet hides the player; during the break-in's hide the threat comes to its doors. */
class ClosetHideTest {
    @TempDir
    Path dir;
    StandInGame game;

    /**
     * This is the same bounded loop as StoryChecks.until, but it gives no message on failure.
     */
    void tickUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) game.tick();
        assertTrue(done.getAsBoolean());
    }

    @Test
    void closetHidesAndTheClientDecidesTheThreat() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        ServerPlayer player = game.player();
        game.tick(20);
        Farm farm = CountyWorld.farm(game.server());
        BlockPos closet = farm.closet();
        Direction facing = Farm.CLOSET_FACING;
        Vec3 out = ClosetBlock.exitSpot(closet, facing);
        // The player stands on the exit spot, with the yaw taken from the closet's facing, before
        // the first click.
        player.m_7678_(out.f_82479_, out.f_82480_, out.f_82481_, facing.m_122424_().m_122435_(), 0.0F);

        // A click on the closet's top half hides the player inside; a sneak on the client lets them out.
        player.f_8941_.useOn(closet.m_7494_(), facing);
        game.tick();
        assertEquals(ClientMode.CLOSET_HIDDEN, ClientStory.mode);
        assertTrue(player.m_20182_().m_82554_(ClosetBlock.hidingSpot(closet, facing)) < 0.01);
        // After twelve ticks hidden, the sneak key is held for two ticks and released, and by then
        // the mode is NONE.
        game.tick(12);
        Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(true);
        game.tick(2);
        Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(false);
        assertEquals(ClientMode.NONE, ClientStory.mode);
        assertTrue(player.m_20182_().m_82554_(out) < 0.01);

        // In the break-in's hide the threat comes: the minigame opens on the client, whose meter runs out
        // unheld, so the doors break open and the player is bitten, then let out.
        game.command("/mulberrycounty:closet");
        // The command starts the break-in, and the loop waits up to 400 ticks for the chain to
        // want the player hidden before the closet is clicked.
        tickUntil(() -> StoryManager.session(player).county.chain.wantsHiding(StoryManager.story(player)), 400);
        // This click targets the closet's own position, not the position clicked in the plain
        // hide.
        player.f_8941_.useOn(closet, facing);
        tickUntil(() -> ClientStory.mode == ClientMode.CLOSET_MINIGAME, 120);
        // One more tick lets the screen open after the mode changes.
        game.tick();
        assertInstanceOf(ClosetMinigameScreen.class, Minecraft.m_91087_().f_91080_);
        // No input is fed to the minigame, so its meter must run out and the jumpscare start
        // within 600 ticks.
        tickUntil(() -> ClientStory.mode == ClientMode.JUMPSCARE, 600);
        // Health must equal BURST_LEAVES_HEALTH within 0.01, so the bite sets health to that
        // value.
        assertEquals(ClosetHide.BURST_LEAVES_HEALTH, player.m_21223_(), 0.01);
        tickUntil(() -> ClientStory.mode == ClientMode.NONE, 40);
        // After the jumpscare the player ends up on the same exit spot as after the plain hide.
        assertTrue(player.m_20182_().m_82554_(out) < 0.01);
        game.stop();
    }
}
