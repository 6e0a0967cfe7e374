/*
 * Walks the scare commands in sequence at the county farmhouse, at the hours set in setup. For
 * each it checks the doors, the entities near the player, the client mode or the story's counters.
 * Most steps end by disposing the session so the next command is not refused, but the radio keeps
 * running while the cabin and maze steps happen out on open ground. Forced scares must not count
 * toward the story: the sleep visit counter stays at zero and mazeDone stays false.
 */
package com.quanevio.mulberry_county.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionEntity;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.house.House;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The scare knobs, typed by the local player at night in the Mulberry County farmhouse. */
class ScareCommandsTest extends CommandTestGame {
    static ServerLevel level;

    @BeforeAll
    static void start() {
        start(StandInGame.COUNTY);
        level = game.server().m_129783_();
        game.tick(20);
        level.m_8615_(22_100); // unknown hours, after the evening broadcast's window
    }

    /**
     * Scans the home's box with a one-block margin in X and Z and the house's own height. Each
     * door is counted once, by its lower half, and only when its state passes the check on the
     * door.
     */
    static long openDoors(House home) {
        long n = 0;
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(home.minX() - 1, home.minY(), home.minZ() - 1),
                new BlockPos(home.maxX() + 1, home.maxY(), home.maxZ() + 1))) {
            BlockState s = level.m_8055_(p);
            if (s.m_60734_() instanceof DoorBlock door && s.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER && door.m_52815_(s)) n++;
        }
        return n;
    }

    @Test
    void scareKnobsStartTheirScares() {
        PlayerStory story = StoryManager.story(dev);
        StorySession session = StoryManager.session(dev);
        House home = session.county.home(dev);

        // No door is counted before the command, one right after it, and none 100 ticks later,
        // with one more slam played.
        assertEquals(0, openDoors(home));
        long slams = plays(StorySound.DOOR_SLAM);
        assertEquals("1 commands.mulberry_county.doors.started", run("/mulberrycounty:doors"));
        assertEquals(1, openDoors(home), "a door swings open by itself");
        game.tick(100);
        assertEquals(0, openDoors(home), "and slams");
        assertEquals(slams + 1, plays(StorySound.DOOR_SLAM));

        assertEquals("1 commands.mulberry_county.sleep_visit.started", run("/mulberrycounty:sleep_visit"));
        // Right after the command, the CLOSET_PEER must be within 3 blocks of the player's box.
        assertEquals(1, level.m_6443_(ApparitionEntity.class, dev.m_20191_().m_82400_(3),
                e -> e.getApparition() == Apparition.CLOSET_PEER).size());
        assertEquals(0, story.sleepVisits, "a forced visit is not counted");
        session.dispose();

        // Each of these four sets the client mode checked next; homework also records its flag and
        // the value read from the player in the county state.
        assertEquals("1 commands.mulberry_county.nightmare.started", run("/mulberrycounty:nightmare"));
        assertEquals(ClientMode.NIGHTMARE, ClientStory.mode);
        session.dispose();
        assertEquals("1 commands.mulberry_county.incoming_broadcast.started", run("/mulberrycounty:incoming_broadcast"));
        assertEquals(ClientMode.INCOMING_BROADCAST, ClientStory.mode);
        session.dispose();
        assertEquals("1 commands.mulberry_county.hide.started", run("/mulberrycounty:hide"));
        assertEquals(ClientMode.HIDE_COUNTDOWN, ClientStory.mode);
        session.dispose();
        assertEquals("1 commands.mulberry_county.homework.started", run("/mulberrycounty:homework"));
        assertEquals(ClientMode.HOMEWORK, ClientStory.mode);
        assertTrue(session.county.homework);
        assertEquals(dev.m_20148_(), session.county.homeworkBy);
        session.dispose();

        long radios = plays(StorySound.MORNING_RADIO);
        // radioUntil must equal the time read just before the command plus the sound's duration,
        // so the command stamps it in the tick it runs; with a time of 1000 and a duration of 600,
        // it would be 1600.
        long now = level.m_46467_();
        assertEquals("1 commands.mulberry_county.radio.started", run("/mulberrycounty:radio"));
        assertEquals(now + StorySound.MORNING_RADIO.durationTicks(), session.county.radioUntil);
        assertEquals(radios + 1, plays(StorySound.MORNING_RADIO));

        // The cabin goes up ahead of the player: the box from (296, 65, 290) to (305, 71, 299)
        // holds 10 x 7 x 10 = 700 positions, and more than 50 of them must be counted by the
        // loop's check.
        dev.m_8999_(level, 300.5, 65, 300.5, 180f, 0f); // out on open ground, facing north
        game.tick();
        assertEquals("1 commands.mulberry_county.cabin.done", run("/mulberrycounty:cabin"));
        int cabin = 0;
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(296, 65, 290), new BlockPos(305, 71, 299))) {
            if (!level.m_8055_(p).m_60795_()) cabin++;
        }
        assertTrue(cabin > 50, "cabin blocks ahead: " + cabin);

        // The maze moves the player into THE_MAZE and sets the MAZE mode, yet mazeDone stays false
        // because the maze was forced.
        assertEquals("1 commands.mulberry_county.maze.started", run("/mulberrycounty:maze"));
        assertSame(ModKeys.THE_MAZE, dev.m_9236_().m_46472_());
        assertEquals(ClientMode.MAZE, ClientStory.mode);
        assertFalse(story.mazeDone, "a forced maze does not count as the story's");
    }
}
