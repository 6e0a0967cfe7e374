/*
 * Drives the maze nightmare from start to end. The setup places a bed and sleeps the player in it
 * night after night until the story session holds a maze. It then confirms that the player is in
 * the maze level with that bed recorded. Each test works on the same session.maze object: it
 * stands the player inside the maze room and watches the stage move on the server, while
 * ClientStory shows the client side. One test reads the chest's book and waits out the knocking to
 * wake by the bed; the other makes a noise while it listens and is caught. The game is stopped
 * after each test.
 */
package com.quanevio.mulberry_county.story.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.story.StoryItems;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.world.MazeWorld;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A night slept in bed rolls the maze; the sleepers find the book, sit out the knocking and wake by their bed. */
class MazeNightmareTest {
    @TempDir
    Path dir;
    StandInGame game;
    ServerPlayer p;
    ServerLevel overworld;
    StorySession session;
    /**
     * The bed's foot goes here; the neighbouring block gets the HEAD part, and that is the
     * position later recorded as the maze bed.
     */
    final BlockPos bed = new BlockPos(10, 65, 10);

    @BeforeEach
    void sleepUntilTheMazeComes() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        p = game.player();
        overworld = game.server().m_129783_();
        session = StoryManager.session(p);
        game.tick(25);
        overworld.m_7731_(bed, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH), 3);
        overworld.m_7731_(bed.m_122012_(), Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);
        // Each slept night rolls (70%); a miss waits for the next night.
        for (int night = 0; night < 12 && session.maze == null; night++) {
            // Each pass jumps to 14000 ticks into its own day, for example night 0 at 14000 and
            // night 3 at 86000, so a missed roll is tried again on a fresh night.
            overworld.m_8615_(night * 24000L + 14000);
            // The spot x 11.5, z 10.5 is half a block into the block next to the bed's foot at x
            // 10, z 10.
            p.m_8999_(overworld, 11.5, 65, 10.5, 0, 0);
            p.f_8941_.useOn(bed, Direction.UP);
            assertTrue(p.m_5803_());
            // Each night gets at most 120 ticks, and the loop stops as soon as the maze exists, so
            // no later night begins.
            for (int t = 0; t < 120 && session.maze == null; t++) game.tick();
            // A missed roll may bring the county nightmare instead: the client answers it.
            if (ClientStory.mode == ClientMode.NIGHTMARE) {
                // Answers as the client would, with NIGHTMARE_DONE and a 0 argument, then ticks
                // once so the server takes it.
                ModNetwork.sendToServer(new C2SStoryActionPacket(C2SStoryActionPacket.Action.NIGHTMARE_DONE, 0));
                game.tick();
            }
        }
        assertNotNull(session.maze);
        assertEquals(ModKeys.THE_MAZE, p.m_9236_().m_46472_());
        assertEquals(bed.m_122012_(), StoryManager.record(p).mazeBed);
        // One more tick lets the maze mode reach the client before the test body starts.
        game.tick();
        assertEquals(ClientMode.MAZE, ClientStory.mode);
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void theBookReadInTheShutRoomOutlastsTheKnockingAndWakesThemByTheBed() {
        MazeNightmare maze = session.maze;
        ServerLevel mazeLevel = p.m_284548_();
        MazeWorld.Room room = maze.room();
        ChestBlockEntity chest = (ChestBlockEntity) mazeLevel.m_7702_(room.chest());
        // The maze book is expected in slot 13 of the room's chest.
        ItemStack book = chest.m_8020_(13);
        assertTrue(StoryItems.isStoryBook(book, "maze"));
        // Taken from the chest, read inside the room with the door shut.
        chest.m_6836_(13, ItemStack.f_41583_);
        p.m_21008_(InteractionHand.MAIN_HAND, book);
        AABB in = room.inside();
        // Averaging each pair of the room box's bounds puts the player in its middle, so the
        // reading counts as inside the room.
        p.m_8999_(mazeLevel, (in.f_82288_ + in.f_82291_) / 2, in.f_82289_, (in.f_82290_ + in.f_82293_) / 2, 0, 0);
        p.f_8941_.m_6261_(p, mazeLevel, book, InteractionHand.MAIN_HAND);
        // Up to 300 ticks are allowed for the reading to bring the knocking stage, then up to 400
        // more for the maze to end by itself.
        for (int t = 0; t < 300 && maze.stage() != MazeNightmare.Stage.KNOCKING; t++) game.tick();
        assertEquals(MazeNightmare.Stage.KNOCKING, maze.stage());
        assertEquals("story.mulberry_county.dont_open_the_door", ClientStory.line.getString());
        for (int t = 0; t < 400 && session.maze != null; t++) game.tick();
        // Awake beside the bed, without the book; the nightmare line follows.
        assertNull(session.maze);
        assertEquals(overworld, p.m_9236_());
        assertTrue(p.m_20183_().m_123314_(bed, 3));
        // The book does not come back to the overworld with the player.
        assertFalse(StoryItems.isStoryBook(p.m_21205_(), "maze"));
        assertEquals(ClientMode.NONE, ClientStory.mode);
        // The nightmare line arrives within 30 ticks of waking, after the client mode has already
        // gone back to NONE.
        game.tick(30);
        assertEquals("story.mulberry_county.nightmare", ClientStory.line.getString());
        // Once done, the maze does not come back before the story's end.
        assertFalse(MazeNightmare.possible(StoryManager.story(p)));
    }

    @Test
    void aNoiseWhileItListensGetsThemCaught() {
        MazeNightmare maze = session.maze;
        AABB in = maze.room().inside();
        p.m_8999_(p.m_284548_(), (in.f_82288_ + in.f_82291_) / 2, in.f_82289_, (in.f_82290_ + in.f_82293_) / 2, 0, 0);
        // onItemUsed is called directly with a new maze book, so this test needs neither the chest
        // nor the player's hand.
        maze.onItemUsed(StoryItems.mazeBook());
        // COMING is the stage in which a noise is heard, and the loop gives it up to 300 ticks to
        // arrive.
        for (int t = 0; t < 300 && maze.stage() != MazeNightmare.Stage.COMING; t++) game.tick();
        // A jump in the room is heard outside: caught, the jumpscare, then awake.
        Minecraft.m_91087_().f_91074_.input.f_108572_ = true;
        // Two ticks let the client's jump input reach the server and the stage change to CAUGHT.
        game.tick(2);
        assertEquals(MazeNightmare.Stage.CAUGHT, maze.stage());
        assertEquals(ClientMode.JUMPSCARE, ClientStory.mode);
        // 40 ticks cover the jumpscare until the player is back in the overworld.
        game.tick(40);
        assertNull(session.maze);
        assertEquals(overworld, p.m_9236_());
    }
}
