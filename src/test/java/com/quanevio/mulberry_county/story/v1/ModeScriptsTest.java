/*
 * Plays the stranded mode from the wake at camp to the credits, and free play's night titles and
 * big scares, on server ticks. Each test sets mode and difficulty through PendingChoice before the
 * game starts. Rather than live through every day, the stranded test sets the story phase, flags,
 * counters and day time directly, then ticks twice so the script takes the next stage. Stages are
 * read back through V1's counters and positions stored in PlayerStory. moveIn builds a small house
 * and sets the player's spawn there, which both tests need for their home-bound steps.
 */
package com.quanevio.mulberry_county.story.v1;

import static com.quanevio.mulberry_county.story.StoryChecks.hold;
import static com.quanevio.mulberry_county.story.StoryChecks.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryChecks;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.PendingChoice;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stranded script stage by stage; free play's night titles and its big scare at home. */
class ModeScriptsTest {
    @TempDir
    Path dir;

    @Test
    void strandedRunsFromTheCampToTheCredits() {
        // Hard difficulty matters here: the unlock asserted at the end comes from beating stranded
        // on Hard.
        PendingChoice.set(CountyMode.STRANDED, CountyDifficulty.HARD);
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        ServerPlayer p = game.player();
        ServerLevel level = game.server().m_129783_();
        PlayerStory story = StoryManager.story(p);
        // 25 ticks are enough for the wake to build the camp, fill the backpack and move the
        // player and spawn.
        game.tick(25);
        // The wake: the camp near spawn with the backpack, the player moved there, spawn moved too.
        BlockPos camp = V1.pos(story, "camp");
        assertTrue(level.m_8055_(camp).m_60734_() instanceof CampfireBlock);
        assertEquals(camp, level.m_220360_());
        ChestBlockEntity backpack = (ChestBlockEntity) level.m_7702_(V1.pos(story, "campChest"));
        assertTrue(backpack.m_8020_(1).m_150930_(ModItems.FLASHLIGHT.get()));
        // The player must end within 3 blocks of the centre of the camp block.
        assertTrue(p.m_20182_().m_82554_(net.minecraft.world.phys.Vec3.m_82512_(camp)) < 3);
        assertTrue(StoryManager.record(p).arrived);
        game.tick(200);
        // Day one waits for its task list: still the first stage.
        assertEquals(1, V1.counter(story, "strandedStage"));
        assertEquals("objective.mulberry_county.task.supplies", ClientStory.objective.getString());

        // The house has to exist before the backpack is emptied, because the door and bed tasks
        // look for them at home.
        moveIn(p, level);
        // The first tasks by play: the backpack emptied, a door and a bed at home; with the lantern
        // taken down, the house is lit by the backpack's torch set on the floor.
        p.f_8941_.mine(new BlockPos(25, 65, 25));
        // Every backpack slot goes into the inventory, which finishes the backpack task and moves
        // the list on.
        for (int slot = 0; slot < backpack.m_6643_(); slot++) p.m_150109_().m_36054_(backpack.m_8020_(slot));
        until(game, () -> "light".equals(Tasks.current(story)), 100);
        hold(p, Items.f_42000_);
        // 23, 64, 23 is in the room's floor layer (o's y is 64), so clicking its UP face sets the
        // torch on the floor inside.
        p.f_8941_.useOn(new BlockPos(23, 64, 23), Direction.UP);
        until(game, () -> Tasks.allDone(story), 40);
        // Seven must remain in the held stack after the one placement.
        assertEquals(7, p.m_21205_().m_41613_());
        // Day two: the sheriff's crate outside the front door.
        story.setPhase(StoryPhase.PHASE_3, 0);
        // Day two, 1000 ticks in: 2 * 24000 + 1000 = 49000. The two ticks let the script place the
        // crate and set strandedStage to 3.
        level.m_8615_(2 * 24000 + 1000);
        game.tick(2);
        ChestBlockEntity crate = (ChestBlockEntity) level.m_7702_(V1.pos(story, "crate"));
        assertTrue(crate.m_8020_(3).m_150930_(ModItems.VHS_PLAYER.get()));
        // 23, 65, 18 is two blocks north of the door moveIn sets at o plus (3, 1, 0), that is 23,
        // 65, 20.
        assertEquals(new BlockPos(23, 65, 18), crate.m_58899_());
        assertEquals(3, V1.counter(story, "strandedStage"));
        // A later day: the roadblock with its gates and the logbook.
        story.setPhase(StoryPhase.PHASE_4, 0);
        level.m_8615_(3 * 24000 + 2000);
        game.tick(2);
        BlockPos road = V1.pos(story, "roadblock");
        // The gates are checked one block below the stored roadblock position.
        assertTrue(level.m_8055_(road.m_7495_()).m_60734_() instanceof FenceGateBlock);
        assertTrue(level.m_8055_(V1.pos(story, "logbook")).m_60713_(Blocks.f_50624_));
        assertEquals("objective.mulberry_county.task.roadblock", story.objective);
        // After the hikers' night: the scientist's camp and its notes.
        V1.setFlag(story, "hikersDone", true);
        V1.setCounter(story, "hikersAt", 3);
        level.m_8615_(4 * 24000 + 2000);
        game.tick(2);
        assertEquals(5, V1.counter(story, "strandedStage"));
        assertTrue(level.m_8055_(V1.pos(story, "notes")).m_60713_(Blocks.f_50624_));
        // The last night: the warning by radio, boarding up, the siege, dawn.
        story.setPhase(StoryPhase.AFTERMATH, 0);
        V1.setFlag(story, "lastNight", true);
        // The last day runs in three jumps: 1000 ticks in gives the boarding objective, 13000
        // starts the siege event, and 23000 brings dawn and the evacuation objective.
        level.m_8615_(5 * 24000 + 1000);
        game.tick(2);
        assertEquals("objective.mulberry_county.task.board_all", story.objective);
        level.m_8615_(5 * 24000 + 13000);
        game.tick(2);
        StorySession session = StoryManager.session(p);
        assertTrue(session.events.live instanceof LastNight.Siege);
        level.m_8615_(5 * 24000 + 23000);
        game.tick(2);
        assertEquals("objective.mulberry_county.task.evacuate", story.objective);
        // Evacuating at the roadblock: it opens, Chris waits, the credits and the unlock (Hard).
        p.m_8999_(level, road.m_123341_() + 0.5, road.m_123342_(), road.m_123343_() + 2.5, 0, 0);
        game.tick(260);
        assertTrue(level.m_8055_(road.m_7495_()).m_61143_(FenceGateBlock.f_53341_));
        assertEquals(ClientMode.CREDITS, ClientStory.mode);
        assertTrue(ModConfigs.CLIENT.nightmareUnlocked.get());
        assertTrue(GameSettings.get(game.server()).strandedBeaten);
        // CREDITS_DONE is sent as the client would; one tick later the client mode is back to
        // NONE.
        ModNetwork.sendToServer(new C2SStoryActionPacket(C2SStoryActionPacket.Action.CREDITS_DONE, 0));
        game.tick();
        assertEquals(ClientMode.NONE, ClientStory.mode);
        game.stop();
    }

    @Test
    void freePlayShowsNightTitlesAndOneBigScareANightAtHome() {
        // Free play starts the story straight in AFTERMATH, as the assertion below checks.
        PendingChoice.set(CountyMode.NORMAL_MODE, CountyDifficulty.HARD);
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        ServerPlayer p = game.player();
        ServerLevel level = game.server().m_129783_();
        game.tick();
        PlayerStory story = StoryManager.story(p);
        assertEquals(StoryPhase.AFTERMATH, story.phase);
        // Night 2, away from home: the title, but no scare before night 3.
        level.m_8615_(24000 + 12400);
        game.tick();
        assertTrue(ClientStory.line.getString().startsWith("story.mulberry_county.night_title"));
        level.m_8615_(24000 + 14000);
        game.tick(400);
        // After 400 ticks into night 2, freeBigDay still holds the -1 default, so no scare was
        // rolled before night 3.
        assertEquals(-1, V1.getLong(story, "freeBigDay", -1));

        moveIn(p, level);
        for (int i = 0; i < 2; i++) {
            // Two cows are placed just east of the house walls, which end at x 26, so the roll has
            // animals near home.
            Cow cow = EntityType.f_20557_.m_20615_(level);
            cow.m_6034_(30.5 + i, 65, 24.5);
            level.m_7967_(cow);
        }
        StorySession session = StoryManager.session(p);
        long day = 0;
        // Nights 9 to 13 are tried until one rolls its big scare. Each evening must bump
        // nightShown to night + 1; night 9 shows 10, for example. day remembers the night under
        // test, so both loops stop once freeBigDay equals it. If none rolls, day ends at 13 and
        // the check below fails.
        for (int night = 9; night < 14 && V1.getLong(story, "freeBigDay", -1) != day; night++) {
            level.m_8615_(night * 24000L + 12400);
            game.tick();
            assertEquals(night + 1, V1.counter(story, "nightShown"));
            level.m_8615_(night * 24000L + 14000);
            day = night;
            for (int t = 0; t < 6500 && V1.getLong(story, "freeBigDay", -1) != day; t++) game.tick();
        }
        assertEquals(day, V1.getLong(story, "freeBigDay", -1));
        // The roll started one of the five: old man, visitor, animals taken, lights out or the glass.
        assertTrue(!session.isIdle() || "objective.mulberry_county.investigate".equals(story.objective));

        // The night the old man comes: answered at the door, he goes, and the session is free again.
        for (int night = 14; night < 60 && session.manual.oldMan() == null; night++) {
            StoryChecks.until(game, session::isIdle, 6000);
            level.m_8615_(night * 24000L + 14000);
            for (int t = 0; t < 6500 && V1.getLong(story, "freeBigDay", -1) != night; t++) game.tick();
        }
        assertTrue(session.manual.oldMan() != null, "no old man in 46 nights");
        // 23.5, 65, 21.5 is just inside the room behind the door at 23, 65, 20, which counts as
        // answering him.
        p.m_8999_(level, 23.5, 65, 21.5, 0, 0);
        StoryChecks.until(game, () -> session.manual.oldMan() == null, 2000);
        StoryChecks.until(game, session::isIdle, 400);
        game.stop();
    }

    /** A 5x5 stone-brick room at 20, 64, 20, door north, window east, a lantern and a bed; the player moves in, spawn at the bed's foot. */
    static void moveIn(ServerPlayer p, ServerLevel level) {
        BlockPos o = new BlockPos(20, 64, 20);
        for (BlockPos at : BlockPos.m_121940_(o, o.m_7918_(6, 4, 6))) {
            int x = at.m_123341_() - o.m_123341_(), y = at.m_123342_() - o.m_123342_(), z = at.m_123343_() - o.m_123343_();
            boolean wall = x == 0 || x == 6 || z == 0 || z == 6 || y == 0 || y == 4;
            level.m_7731_(at.m_7949_(), (wall ? Blocks.f_50222_ : Blocks.f_50016_).m_49966_(), 3);
        }
        level.m_7731_(o.m_7918_(3, 1, 0), Blocks.f_50154_.m_49966_(), 3);
        level.m_7731_(o.m_7918_(3, 2, 0), Blocks.f_50154_.m_49966_().m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        level.m_7731_(o.m_7918_(6, 2, 3), Blocks.f_50185_.m_49966_(), 3);
        level.m_7731_(o.m_7918_(5, 1, 5), Blocks.f_50681_.m_49966_(), 3);
        BlockPos bed = o.m_7918_(2, 1, 4);
        level.m_7731_(bed, Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH), 3);
        level.m_7731_(bed.m_122019_(), Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, Direction.SOUTH)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);
        // Spawn is set at the bed's foot before the player is moved inside.
        p.m_9158_(level.m_46472_(), bed, 0, false, false);
        p.m_8999_(level, 21.5, 65, 21.5, 0, 0);
    }
}
