/*
 * Drives the chapter-one commands in one ordered run on a plain world, each step reading the story
 * state, world blocks, sound counts or client line that the earlier commands left behind. The
 * class setup builds the game through the shared base and ticks only twice, so the intro is still
 * open to the player. Every check reads the "result key" string returned by run, so both the
 * command's result and its reply key must match.
 */
package com.quanevio.mulberry_county.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryChests;
import com.quanevio.mulberry_county.story.StoryManager;
import net.minecraft.client.Minecraft;
import net.minecraft.server.StandInGame;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.ChestBlock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The intro, screams, messages, bed and flat_biome commands typed as the local player on a plain (stranded) world. */
class ChapterOpenerCommandsTest extends CommandTestGame {
    @BeforeAll
    static void start() {
        start(StandInGame.NORMAL);
        game.tick(2); // still on chapter one: the stranded story moves on once the player wakes
    }

    @Test
    void chapterOpenersDoTheirWork() {
        PlayerStory story = StoryManager.story(dev);
        // The intro answers with result 1, sets chestPlaced, and leaves a chest block at chestPos
        // near the player holding 64 of one item.
        assertEquals("1 commands.mulberry_county.intro.started", run("/mulberrycounty:intro"));
        assertTrue(story.chestPlaced);
        assertTrue(dev.m_284548_().m_8055_(story.chestPos).m_60734_() instanceof ChestBlock);
        assertTrue(story.chestPos.m_123331_(dev.m_20183_()) <= 8, "chest beside the player: " + story.chestPos);
        assertEquals(64, StoryChests.count(dev.m_284548_(), story.chestPos, s -> s.m_150930_(Items.f_42647_)));

        // plays counts every matching sound the client has played so far, so the check is a
        // difference: one more scream after the command than before it.
        long screams = plays(StorySound.WOODS_SCREAM);
        assertTrue(run("/mulberrycounty:screams").startsWith("1 commands.mulberry_county.screams."));
        assertEquals(screams + 1, plays(StorySound.WOODS_SCREAM));
        // Run again while the scream is still sounding, the command refuses with result 0 and the
        // playing key.
        assertEquals("0 commands.mulberry_county.screams.playing", run("/mulberrycounty:screams"));

        // messages shows its first line at once; a second call before the lines finish is refused
        // as pending, and 60 ticks later the client shows the next line.
        assertEquals("1 commands.mulberry_county.messages.started", run("/mulberrycounty:messages"));
        assertEquals("story.mulberry_county.delete_this_mod", ClientStory.line.key());
        assertEquals("0 commands.mulberry_county.messages.pending", run("/mulberrycounty:messages"));
        game.tick(60);
        assertEquals("story.mulberry_county.not_supposed", ClientStory.line.key());

        assertEquals("1 commands.mulberry_county.bed.done", run("/mulberrycounty:bed"));
        assertTrue(story.sleepForbidden);
        // A second bed call still returns 1, with the already key, so repeating it is not treated
        // as a failure.
        assertEquals("1 commands.mulberry_county.bed.already", run("/mulberrycounty:bed"));

        assertEquals("1 commands.mulberry_county.flat_biome.started", run("/mulberrycounty:flat_biome"));
        // flat_biome moves the player on both sides at once: the server level key, the client mode
        // and the client's level key all change together.
        assertSame(ModKeys.THE_FLAT, dev.m_284548_().m_46472_());
        assertEquals(ClientMode.FLAT_BIOME, ClientStory.mode);
        assertSame(ModKeys.THE_FLAT, Minecraft.m_91087_().f_91073_.m_46472_());
    }
}
