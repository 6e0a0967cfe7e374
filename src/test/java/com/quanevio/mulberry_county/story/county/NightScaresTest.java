/*
 * Starts a county world through start(), which closes day one, asserts the story is in phase two
 * and puts the player at the couch, then runs three scenes. The first follows the scream to the
 * lost shoe the next day and checks the smashed window is remembered. The second runs a hard,
 * high-frequency night at home until a door rattle-lock, a home thought and a live event have all
 * been seen. The third starts the barn scare and the curfew hunt directly and checks that each
 * hands back the objective it replaced. Per-story flags and positions are read and set by name
 * through V1.
 */
package com.quanevio.mulberry_county.story.county;

import static com.quanevio.mulberry_county.story.StoryChecks.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.story.Phase4Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.phase.Phase4Signs;
import com.quanevio.mulberry_county.story.v1.BarnScare;
import com.quanevio.mulberry_county.story.v1.CurfewHunt;
import com.quanevio.mulberry_county.story.v1.FuseBoxEvent;
import com.quanevio.mulberry_county.story.v1.LiveEvent;
import com.quanevio.mulberry_county.story.v1.Upgrades;
import com.quanevio.mulberry_county.story.v1.V1;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.ScareFrequency;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The night scares and scenes at home, and the traces the story beats leave (Upgrades, Thoughts). */
class NightScaresTest {
    @TempDir
    Path dir;

    private StandInGame game;
    private ServerPlayer p;
    private ServerLevel level;
    private Farm farm;
    private PlayerStory story;

    @Test
    void theScreamLeavesAShoeAndTheSmashedWindowIsRemembered() {
        start();
        // The broadcast is marked as already seen before the jump to 12000, as in the other county
        // tests.
        story.broadcastDone = true;
        // The scream: a choking figure runs off from where it came, and is gone.
        level.m_8615_(12000);
        until(game, () -> story.screamPlayed, 500);
        BlockPos shoe = V1.pos(story, "shoe");
        AABB around = new AABB(shoe).m_82400_(12);
        // Right after the scream, exactly one UnknownEntity is inside the box around the shoe
        // position, and none is there 32 ticks later.
        assertEquals(1, level.m_6443_(UnknownEntity.class, around, e -> true).size());
        game.tick(32);
        assertTrue(level.m_6443_(UnknownEntity.class, around, e -> true).isEmpty());
        // By day the lost shoe lies there; walking up to it is noticed once.
        level.m_8615_(24000 + 1000);
        until(game, () -> V1.flag(story, "shoePlaced"), 50);
        // The shoe position is read again here rather than reusing the value taken during the
        // night.
        BlockPos placed = V1.pos(story, "shoe");
        assertTrue(level.m_8055_(placed).m_60713_(ModBlocks.LOST_SHOE.get()));
        // The player stands next to the shoe, and shoeSeen must then be set within 50 ticks.
        p.m_6021_(placed.m_123341_() + 1.5, placed.m_123342_(), placed.m_123343_() + 0.5);
        until(game, () -> V1.flag(story, "shoeSeen"), 50);
        // The event night's smashed window is remembered (for the footprints and the window chore).
        Vec3 couch = farm.center(Farm.COUCH_SPOT);
        p.m_6021_(couch.f_82479_, couch.f_82480_, couch.f_82481_);
        level.m_8615_(24000 + 16300);
        until(game, () -> story.glassSmashCount == 1, 1300);
        // lastSmash must hold the same window position that the county's investigate field points
        // to.
        assertEquals(StoryManager.session(p).county.investigate, V1.pos(story, "lastSmash"));
        game.stop();
    }

    @Test
    void aNightAtHomeBringsADoorBeatAThoughtAndAPlannedScene() {
        start();
        GameSettings settings = GameSettings.get(game.server());
        // Hard difficulty and high scare frequency are written into the live settings object
        // before the night starts.
        settings.difficulty = CountyDifficulty.HARD;
        settings.frequency = ScareFrequency.HIGH;
        story.broadcastDone = true;
        story.creepyCalled = true;
        // bensonDone and a chainStage of DONE mark those beats as finished, so the night only
        // brings the door, the thought and the scenes checked below.
        V1.setFlag(story, "bensonDone", true);
        Phase4Signs.begin(p, story);
        story.setStage(Phase4Stage.BOOK);
        story.chainStage = CountyChain.DONE;
        StorySession session = StoryManager.session(p);
        Set<String> heard = new HashSet<>();
        Set<Object> scenes = new HashSet<>();
        // Only sounds logged after this point are added to heard.
        int from = Minecraft.m_91087_().m_91106_().engine().played().size();
        level.m_8615_(24000 + 13000);
        // Inside at night: the player thinks of home, a door of the house opens and slams by
        // itself (or locks itself for a while), and a scene planned for the night comes round.
        List<BlockPos> doors = session.county.home(p).doors().stream().map(d -> d.pos()).toList();
        boolean late = false;
        // The loop runs for at most 6000 ticks and stops once a door slam, the thought and a scene
        // have all been seen. The asserts after it print the heard set on failure.
        for (int i = 0; i < 6000 && !(heard.contains("door_slam") && heard.contains("t.home_night") && !scenes.isEmpty()); i++) {
            game.tick();
            var played = Minecraft.m_91087_().m_91106_().engine().played();
            // Every sound since from is added again on each tick; the set ignores repeats.
            played.subList(from, played.size()).forEach(s -> heard.add(s.m_7904_().m_135815_()));
            // The thought is recognized by its line key prefix.
            if (ClientStory.line != null && ClientStory.line.getString().startsWith("you.mulberry_county.t.home_night")) {
                heard.add("t.home_night");
            }
            // A door also counts as slammed when Upgrades reports it rattle-locked, not only when
            // a door_slam sound was logged.
            if (doors.stream().anyMatch(d -> Upgrades.isRattleLocked(level, d))) heard.add("door_slam");
            LiveEvent live = session.events.live;
            // Scenes are recorded by class name, so the same kind of live event counts only once.
            if (live != null) scenes.add(live.getClass().getSimpleName());
            // A blown fuse waits for the player to flip the switches in the cellar.
            if (live instanceof FuseBoxEvent) p.f_8941_.useOn(farm.at(Farm.FUSE_BOX), Direction.UP);
            // The scenes are planned for later in the night; skip ahead to them once the rest is seen.
            if (!late && heard.contains("door_slam") && heard.contains("t.home_night") && scenes.isEmpty()) {
                // 44500 is 20500 ticks into day one, and the late flag makes this jump happen at
                // most once.
                level.m_8615_(24000 + 20500);
                late = true;
            }
        }
        assertTrue(heard.contains("door_slam"), heard::toString);
        assertTrue(heard.contains("t.home_night"));
        assertTrue(!scenes.isEmpty(), heard::toString);
        game.stop();
    }

    @Test
    void theBarnScareAndTheCurfewHuntGiveBackTheObjectiveTheyFound() {
        start();
        story.broadcastDone = true;
        StorySession session = StoryManager.session(p);
        String before = "objective.mulberry_county.do_homework";
        // The objective is set first so the test can check that each event hands the same key
        // back.
        Objectives.set(p, story, before);
        // Nobody goes into the barn, so the scare gives up.
        session.events.start(p, BarnScare.start(p, story, session));
        assertEquals("objective.mulberry_county.check_barn", story.objective);
        // The player stays at the couch, so the scare must give up within 1900 ticks.
        until(game, () -> session.events.live == null, 1900);
        assertEquals(before, story.objective);
        // Caught out in the paddock at night; getting back into the house ends the hunt.
        level.m_8615_(24000 + 14000);
        Vec3 paddock = farm.paddockCenter();
        p.m_6021_(paddock.f_82479_, paddock.f_82480_, paddock.f_82481_);
        session.events.start(p, CurfewHunt.start(p, story, session));
        assertEquals("objective.mulberry_county.get_inside_now", story.objective);
        Vec3 couch = farm.center(Farm.COUCH_SPOT);
        p.m_6021_(couch.f_82479_, couch.f_82480_, couch.f_82481_);
        // Inside the house the hunt must end within 5 ticks.
        until(game, () -> session.events.live == null, 5);
        assertEquals(before, story.objective);
        game.stop();
    }

    private void start() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        p = game.player();
        level = game.server().m_129783_();
        farm = CountyWorld.farm(game.server());
        game.tick(200);
        story = StoryManager.story(p);
        level.m_8615_(11500);
        game.tick(1);
        // Phase two is asserted here, so a setup that goes wrong fails at this point instead of
        // inside a scene.
        assertEquals(StoryPhase.PHASE_2, story.phase);
        Vec3 couch = farm.center(Farm.COUCH_SPOT);
        p.m_6021_(couch.f_82479_, couch.f_82480_, couch.f_82481_);
    }
}
