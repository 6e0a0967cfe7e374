/*
 * Places a bed by hand near the spawn and checks the story's sleep rules through the bed's use
 * action at chosen times of day. The steps form one chain: a daytime rest that moves the clock to
 * 11000 and is refused later the same day, a refusal while a chore is under way, a refusal on a
 * night of the night chain, and a refusal on the phase 3 event night that still sets the spawn.
 * Story fields and the clock carry from step to step, so the order matters.
 */
package com.quanevio.mulberry_county.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.story.phase.Phase3Sleepless;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The story refuses sleep on its nights, and a bed by day rests until evening once a day, chores done. */
class SleepRulesTest {
    @TempDir
    Path dir;

    @Test
    void sleepIsRefusedOnStoryNightsAndRestSkipsTheDayOnce() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        ServerPlayer p = game.player();
        ServerLevel level = game.server().m_129783_();
        PlayerStory story = StoryManager.story(p);
        BlockPos bed = new BlockPos(10, 65, 10);
        // Both halves are set with flag 3 so the client sees them. The head half goes at
        // bed.m_122012_(), which is the position the spawn check at the end expects.
        level.m_7731_(bed, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH), 3);
        level.m_7731_(bed.m_122012_(), Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.NORTH)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);
        game.tick(25);
        // The player is put next to the bed's foot so every useOn below is within reach.
        p.m_8999_(level, 11.5, 65, 10.5, 0, 0);

        // By day, no chore left: the bed rests until evening, once that day.
        level.m_8615_(3000);
        p.f_8941_.useOn(bed, Direction.UP);
        assertFalse(p.m_5803_());
        // The rest does not put the player to sleep; it moves the clock from 3000 to 11000, a jump
        // of 8000 ticks.
        assertEquals(11000, level.m_46468_());
        assertEquals("you.mulberry_county.rested", ClientStory.line.getString());
        level.m_8615_(5000);
        p.f_8941_.useOn(bed, Direction.UP);
        // A second use at 5000 on the same day leaves the clock alone, because the rest is granted
        // once per day.
        assertEquals(5000, level.m_46468_());
        // With a chore under way there is no rest yet.
        game.tick(200);
        level.m_8615_(24000 + 3000);
        p.f_8941_.useOn(bed, Direction.UP);
        // At 27000, which is 3000 into day one, a chore is under way, so the use leaves the time
        // unchanged.
        assertEquals(24000 + 3000, level.m_46468_());
        game.tick();
        // The refusal line is checked only after one more tick.
        assertEquals("you.mulberry_county.cant_rest_yet", ClientStory.line.getString());

        // A night with the night chain under way: he doesn't want to sleep.
        story.chainStage = 3;
        level.m_8615_(24000 + 14000);
        p.f_8941_.useOn(bed, Direction.UP);
        assertFalse(p.m_5803_());
        assertEquals("story.mulberry_county.dont_wanna_sleep", ClientStory.line.getString());
        // The phase 3 event night before the whisper: cannot sleep (the bed still becomes the spawn).
        story.chainStage = 0;
        Phase3Sleepless.begin(p, story);
        // eventNight is read only after Phase3Sleepless.begin. If eventNight were 2, the time set
        // here would be 2 × 24000 + 14000 = 62000.
        level.m_8615_(story.eventNight * 24000 + 14000);
        p.f_8941_.useOn(bed, Direction.UP);
        assertFalse(p.m_5803_());
        assertEquals(bed.m_122012_(), p.m_8961_());
        game.tick();
        assertEquals("story.mulberry_county.cannot_sleep", ClientStory.line.getString());
        game.stop();
    }
}
