/*
 * Runs the house and farm events one after another in a single test at the county farmhouse. Each
 * event is checked in the blocks around the home, the entities there, the story's chain stage or
 * the client's line. The home box, one block larger than the house on every side, is computed once
 * and reused by the block counts and the entity search. Between events the shared session is
 * disposed so the next command is not refused as busy. The last two steps leave the home to build
 * structures on open ground.
 */
package com.quanevio.mulberry_county.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.block.DeadLightBlock;
import com.quanevio.mulberry_county.block.SpineColumnBlock;
import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.county.CountyChain;
import com.quanevio.mulberry_county.story.house.BrokenWindows;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The county event commands, typed by the local player at home in the Mulberry County farmhouse. */
class CountyEventCommandsTest extends CommandTestGame {
    static ServerLevel level;
    static Farm farm;

    @BeforeAll
    static void start() {
        start(StandInGame.COUNTY);
        level = game.server().m_129783_();
        farm = CountyWorld.farm(game.server());
        game.tick(20); // woken on the couch, inside the farmhouse
    }

    /**
     * Counts positions in the box from..to, both corners included, whose block is an instance of
     * the given class; a box whose corners are equal checks one position.
     */
    static long count(BlockPos from, BlockPos to, Class<?> block) {
        long n = 0;
        for (BlockPos p : BlockPos.m_121940_(from, to)) if (block.isInstance(level.m_8055_(p).m_60734_())) n++;
        return n;
    }

    @Test
    void countyEventsStartAtHome() {
        PlayerStory story = StoryManager.story(dev);
        StorySession session = StoryManager.session(dev);
        House home = session.county.home(dev);
        assertTrue(session.county.isHome(dev));
        // The one-block margin on every side also takes in the blocks just outside the house's
        // bounds.
        BlockPos lo = new BlockPos(home.minX() - 1, home.minY() - 1, home.minZ() - 1);
        BlockPos hi = new BlockPos(home.maxX() + 1, home.maxY() + 1, home.maxZ() + 1);

        assertEquals("1 commands.mulberry_county.broadcast.started", run("/mulberrycounty:broadcast"));
        // Disposing the session ends the broadcast, so lights_out is not refused as busy.
        session.dispose();

        // Zero dead lights before and more than zero 30 ticks after shows that the command changed
        // the lights, not the world's setup.
        assertEquals(0, count(lo, hi, DeadLightBlock.class));
        assertEquals("1 commands.mulberry_county.lights_out.started", run("/mulberrycounty:lights_out"));
        game.tick(30);
        assertTrue(count(lo, hi, DeadLightBlock.class) > 0, "the house lights are out");
        session.dispose();

        assertEquals("1 commands.mulberry_county.glass.started", run("/mulberrycounty:glass"));
        // Takes the first shell glass position that BrokenWindows reports broken; orElseThrow
        // fails the test if the command broke none.
        BlockPos broken = home.shellGlass().stream().filter(p -> BrokenWindows.isBroken(level, p)).findFirst().orElseThrow();
        assertTrue(level.m_8055_(broken).m_60795_());
        assertEquals("you.mulberry_county.what_was_that", ClientStory.line.key());

        AABB animals = farm.animalArea();
        // Five animals stand in the farm's animal area before the command; 110 ticks later none
        // remain, and the chain has moved from PANIC to SEARCH.
        assertEquals(5, level.m_6443_(Animal.class, animals, a -> true).size());
        assertEquals("1 commands.mulberry_county.animals.started", run("/mulberrycounty:animals"));
        assertEquals(CountyChain.PANIC, story.chainStage);
        game.tick(110);
        assertEquals(0, level.m_6443_(Animal.class, animals, a -> true).size(), "the farm animals were taken");
        assertEquals(CountyChain.SEARCH, story.chainStage);
        session.dispose();

        assertEquals("1 commands.mulberry_county.closet.started", run("/mulberrycounty:closet"));
        game.tick(2);
        assertEquals("you.mulberry_county.someone_was_in", ClientStory.line.key());
        // Two ticks after the closet command, exactly one CRAWLER must be inside the home box.
        assertTrue(level.m_6443_(UnknownEntity.class, new AABB(lo, hi), u -> u.getApparition() == Apparition.CRAWLER).size() == 1);
        session.dispose();

        // Out in the open, away from the farm, facing north.
        dev.m_8999_(level, 300.5, 65, 300.5, 180f, 0f);
        game.tick(); // the chunks around the player load
        assertEquals("1 commands.mulberry_county.spine_column.done", run("/mulberrycounty:spine_column"));
        // The player faces north from z 300, so the box covers x 297 to 304 and z 294 to 300 just
        // ahead; the column may have 3 or 4 parts, so either count passes.
        long parts = count(new BlockPos(297, 64, 294), new BlockPos(304, 72, 300), SpineColumnBlock.class);
        assertTrue(parts == 3 || parts == 4, "a column of 3 or 4 parts: " + parts);

        assertEquals("1 commands.mulberry_county.farmhouse.done", run("/mulberrycounty:farmhouse"));
        // A Farm with origin (290, 65, 280) is built here to compare positions with what the
        // command placed; the player must end at its porch, facing 180.
        Farm built = new Farm(new BlockPos(290, 65, 280));
        assertEquals(built.at(10, 0, 23), dev.m_20183_(), "moved to the porch");
        assertEquals(180f, dev.m_146908_());
        assertTrue(level.m_8055_(built.frontDoor()).m_60734_() instanceof DoorBlock);
        // Building a farmhouse does not change which house the story treats as home.
        assertFalse(session.county.isHome(dev), "the new farm is not the story's home");
    }
}
