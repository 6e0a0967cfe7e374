/*
 * Drives one shared county world through the farm's story blocks the way a player would. Each step
 * sets the story's chore, then clicks or mines a block and ticks the game. It then checks the
 * client's line key, the chore the story moved to, the block's state or the open screen. The
 * world, player, level and farm are static and built once in start, so the single test's steps run
 * in order on the same state. A chore set or an item picked up earlier carries into the later
 * checks.
 */
package com.quanevio.mulberry_county.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.county.DayOne;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The farm's story blocks, clicked by the player, do their story job. */
class StoryUseBlocksTest {
    /**
     * JUnit makes one temporary directory for the whole class; the world folder is created inside
     * it.
     */
    @TempDir
    static Path dir;
    static StandInGame game;
    static ServerPlayer player;
    static ServerLevel level;
    static Farm farm;

    @BeforeAll
    static void start() {
        // The world goes under dir/world, and the twenty ticks below let the story start up before
        // the test clicks anything.
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        player = game.player();
        level = player.m_284548_();
        farm = CountyWorld.farm(game.server());
        game.tick(20);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * Uses the block's top face, then runs one tick so the server's handling and the client's
     * reply are in place before the caller asserts.
     */
    static void click(BlockPos pos) {
        player.f_8941_.useOn(pos, Direction.UP);
        game.tick();
    }

    /** The key of the line the client shows. */
    static String said() {
        // Gives null when the client shows no line, so comparing against an expected key fails on
        // a mismatch instead of throwing.
        return ClientStory.line == null ? null : ClientStory.line.key();
    }

    @Test
    void storyBlocksDoTheirJob() {
        PlayerStory story = StoryManager.story(player);
        // Trash: the bag broken, picked up, and thrown into the can during the trash chore.
        story.chores = DayOne.TRASH;
        BlockPos bag = farm.at(Farm.TRASH_BAG);
        // The +0.5 on x and z is the centre of the bag's block column rather than its corner.
        player.m_6021_(bag.m_123341_() + 0.5, bag.m_123342_(), bag.m_123343_() + 0.5);
        player.f_8941_.mine(bag);
        // Fifteen ticks give the broken bag time to drop and be picked up before the held item is
        // checked.
        game.tick(15);
        assertTrue(player.m_21205_().m_150930_(ModItems.TRASH_BAG.get()));
        click(farm.at(Farm.TRASH_CAN_A));
        // After the throw the hand must be empty, and the chore must have moved from TRASH to
        // FEED.
        assertTrue(player.m_21205_().m_41619_());
        assertEquals("you.mulberry_county.trash_done", said());
        assertEquals(DayOne.FEED, story.chores);

        // The TV turns on with light 5, and off again.
        BlockPos tv = farm.at(Farm.TV);
        click(tv);
        assertTrue(level.m_8055_(tv).m_61143_(TvBlock.ON));
        assertEquals(5, level.m_8055_(tv).getLightEmission(level, tv));
        // A second click flips it back, and the light follows the ON property: 5 when on, 0 when
        // off.
        click(tv);
        assertFalse(level.m_8055_(tv).m_61143_(TvBlock.ON));
        assertEquals(0, level.m_8055_(tv).getLightEmission(level, tv));

        // The fridge (either half) feeds the eat chore; out of it, the player is not hungry.
        story.chores = DayOne.EAT;
        // Clicking the block above the fridge's position tests the other half, and the EAT chore
        // then moves to MESSAGES.
        click(farm.at(Farm.FRIDGE).m_7494_());
        assertEquals("you.mulberry_county.ate", said());
        assertEquals(DayOne.MESSAGES, story.chores);
        // In the messages chore the phone plays the waiting message.
        click(farm.at(Farm.PHONE));
        // A messageUntil above zero means a message is now timed to play on the session's county
        // state.
        assertTrue(StoryManager.session(player).county.messageUntil > 0);
        // Now that the chore is past EAT, the fridge answers with the not-hungry line instead of
        // eating.
        click(farm.at(Farm.FRIDGE));
        assertEquals("you.mulberry_county.not_hungry", said());

        // The StoryUseBlocks hand the click to their story handlers.
        // The radio: the first click turns the morning radio off, the next plays static.
        game.tick(40);
        assertTrue(StoryManager.session(player).county.radioUntil > 0);
        click(farm.at(Farm.RADIO));
        // The first click zeroes radioUntil, and only the second click, with the radio off, gives
        // the static line.
        assertEquals(0, StoryManager.session(player).county.radioUntil);
        click(farm.at(Farm.RADIO));
        assertEquals("you.mulberry_county.radio_static", said());
        // Each block from here on is set in its default state just before its click, so the result
        // does not depend on what the farm placed at that spot.
        level.m_7731_(farm.at(Farm.VHS_PLAYER), ModBlocks.VHS_PLAYER.get().m_49966_(), 3);
        click(farm.at(Farm.VHS_PLAYER));
        assertEquals("you.mulberry_county.need_the_tape", said());
        BlockPos papers = farm.at(Farm.NEWSPAPERS);
        level.m_7731_(papers, ModBlocks.NEWSPAPERS.get().m_49966_(), 3);
        click(papers);
        // The newspapers leave the world and turn up in the player's inventory as one item.
        assertTrue(level.m_8055_(papers).m_60795_());
        assertTrue(player.m_150109_().m_36063_(new ItemStack(ModItems.NEWSPAPERS.get())));
        // The homework block is tried during the HOMEWORK chore, where its click switches the
        // client into homework mode.
        story.chores = DayOne.HOMEWORK;
        level.m_7731_(farm.at(Farm.HOMEWORK), ModBlocks.HOMEWORK.get().m_49966_(), 3);
        click(farm.at(Farm.HOMEWORK));
        assertEquals(ClientMode.HOMEWORK, ClientStory.mode);

        // The cabin note opens its book on the client.
        BlockPos note = papers.m_122029_();
        level.m_7731_(note, ModBlocks.CABIN_NOTE.get().m_49966_(), 3);
        click(note);
        // The note's click is checked on the client: the current screen must be a book view.
        assertInstanceOf(BookViewScreen.class, Minecraft.m_91087_().f_91080_);
    }
}
