/*
 * Three independent tests each start a county world through start(). That method ticks 200 times,
 * then jumps to 11500 so that day one closes with three chores counted, and each test then pushes
 * the clock and story fields on to reach one night's events. The first follows the dusk broadcast
 * on the farm TV, the curfew warning and a night phone call; the second follows the event night's
 * lights out and glass smash; the third follows the night chain from the missing horses to the
 * break-in. Story fields are set directly to skip earlier beats. Checks read the server level, the
 * client's level and the client sound log from soundsFrom on.
 */
package com.quanevio.mulberry_county.story.county;

import static com.quanevio.mulberry_county.story.StoryChecks.heard;
import static com.quanevio.mulberry_county.story.StoryChecks.objective;
import static com.quanevio.mulberry_county.story.StoryChecks.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.block.TvBlock;
import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.story.Phase4Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.phase.Phase3Sleepless;
import com.quanevio.mulberry_county.story.phase.Phase4Signs;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The county's nights - the broadcast and curfew, lights out, the glass smash and the night chain. */
class CountyNightsTest {
    @TempDir
    Path dir;

    private StandInGame game;
    /**
     * This holds the size of the client's sound log when the game started, and heard() only looks
     * past it.
     */
    private int soundsFrom;
    private ServerPlayer p;
    private ServerLevel level;
    private Farm farm;
    /**
     * The story is looked up only after start()'s 200 ticks.
     */
    private PlayerStory story;

    @Test
    void broadcastOnTheFarmTvTheCurfewAndTheNightCall() {
        start();
        // Out in the yard at dusk: the emergency broadcast takes over the farm's TV.
        Vec3 yard = farm.center(new BlockPos(10, 1, 26));
        p.m_6021_(yard.f_82479_, yard.f_82480_, yard.f_82481_);
        // At 12000 one tick is enough for the broadcast to start.
        level.m_8615_(12000);
        game.tick(1);
        assertEquals(ClientMode.BROADCAST, ClientStory.mode);
        assertTrue(level.m_8055_(farm.at(Farm.TV)).m_61143_(TvBlock.ON));
        // The TV's ON state is checked on both the server level and the client's level, so the
        // change must also reach the client.
        assertTrue(Minecraft.m_91087_().f_91073_.m_8055_(farm.at(Farm.TV)).m_61143_(TvBlock.ON));
        // The broadcast must end within 470 ticks, and when it ends the TV is off again.
        until(game, () -> ClientStory.mode == ClientMode.NONE, 470);
        assertFalse(level.m_8055_(farm.at(Farm.TV)).m_61143_(TvBlock.ON));
        assertTrue(objective("get_inside"));
        // Still outside past 14000: warned once; inside the house the objective goes.
        level.m_8615_(14000);
        until(game, () -> story.curfewWarned, 5);
        Vec3 couch = farm.center(Farm.COUCH_SPOT);
        p.m_6021_(couch.f_82479_, couch.f_82480_, couch.f_82481_);
        until(game, () -> ClientStory.objective == null, 5);
        // On some night at home the phone rings: only breathing, then steps outside the door.
        StorySession session = StoryManager.session(p);
        // Each pass sets the clock to 18500 and then 20950 ticks into that day, ticking in
        // between; for night 2 that is 66500 and then 68950. The loop stops at the first night
        // that brings a call, or after night 11.
        for (int night = 1; night < 12 && session.county.phone == null; night++) {
            level.m_8615_(night * 24000L + 18500);
            game.tick(1);
            level.m_8615_(night * 24000L + 20950);
            game.tick(2);
        }
        // One assert covers both conditions: the objective must be answer_phone and the pending
        // call must be BREATHING.
        assertTrue(objective("answer_phone") && session.county.phone.call() == Phone.Call.BREATHING);
        // Using the phone block answers the call, and creepyCalled is already set before any tick.
        p.f_8941_.useOn(farm.at(Farm.PHONE), Direction.UP);
        assertTrue(story.creepyCalled);
        // The call must clear within the BREATHING call's length plus 60 ticks of slack.
        until(game, () -> session.county.phone == null, Phone.Call.BREATHING.length() + 60);
        assertTrue(heard(soundsFrom, "call_breathing") && heard(soundsFrom, "creak"));
        game.stop();
    }

    @Test
    void eventNightLightsOutThenTheGlassSmash() {
        start();
        level.m_8615_(12000);
        // The broadcast is marked as already seen, so the night begins without it.
        story.broadcastDone = true;
        Phase3Sleepless.begin(p, story);
        Map<BlockPos, BlockState> lights = new HashMap<>();
        // Every light in the box from farm offset (-2, -4, -6) to (24, 12, 16) is recorded with
        // its block state. This lets the test check later that each one comes back exactly as it
        // was.
        for (BlockPos pos : BlockPos.m_121940_(farm.at(-2, -4, -6), farm.at(24, 12, 16))) {
            if (LightsOut.isLight(level, pos)) lights.put(pos.m_7949_(), level.m_8055_(pos));
        }
        assertFalse(lights.isEmpty());
        // At home in the event night the power goes: every light turns to a dead light, then back.
        level.m_8615_(24000 + 14200);
        until(game, () -> story.lightsOutCount == 1, 5);
        game.tick(30);
        // After 30 ticks at least one recorded light must be a DEAD_LIGHT on the server, and the
        // same block must be one in the client's level too.
        BlockPos dead = lights.keySet().stream()
                .filter(pos -> level.m_8055_(pos).m_60713_(ModBlocks.DEAD_LIGHT.get())).findFirst().orElseThrow();
        assertTrue(Minecraft.m_91087_().f_91073_.m_8055_(dead).m_60713_(ModBlocks.DEAD_LIGHT.get()));
        // Restoration compares each block with its recorded state, so every light must return with
        // its exact state within 730 ticks.
        until(game, () -> lights.entrySet().stream().allMatch(e -> level.m_8055_(e.getKey()).equals(e.getValue())), 730);
        // Later a window breaks: go and look, then clean up the shards.
        level.m_8615_(24000 + 16300);
        until(game, () -> objective("investigate"), 1300);
        BlockPos window = StoryManager.session(p).county.investigate;
        assertFalse(level.m_8055_(window).m_60713_(net.minecraft.world.level.block.Blocks.f_50185_));
        // The player stands one block below the window position, centered on its x and z.
        p.m_6021_(window.m_123341_() + 0.5, window.m_123342_() - 1, window.m_123343_() + 0.5);
        until(game, () -> objective("clean_glass"), 5);
        BlockPos shards = story.shardsAt;
        // Shards are searched in a box reaching 4 blocks to each side, 5 below and 1 above
        // shardsAt, and every shard found is mined.
        for (BlockPos pos : BlockPos.m_121940_(shards.m_7918_(-4, -5, -4), shards.m_7918_(4, 1, 4))) {
            if (level.m_8055_(pos).m_60713_(ModBlocks.GLASS_SHARDS.get())) p.f_8941_.mine(pos.m_7949_());
        }
        // shardsAt clears within 40 ticks once no shards are left, and the counts then show each
        // event ran exactly once.
        until(game, () -> story.shardsAt == null, 40);
        assertFalse(objective("clean_glass"));
        assertEquals(1, story.lightsOutCount);
        assertEquals(1, story.glassSmashCount);
        game.stop();
    }

    @Test
    void nightChainFromTheAnimalsTakenToTheClosetHide() {
        start();
        // Marking the broadcast and the creepy call done, then beginning Phase4Signs at stage
        // BOOK, brings the story to the night chain without playing the earlier beats.
        story.broadcastDone = true;
        story.creepyCalled = true;
        Phase4Signs.begin(p, story);
        story.setStage(Phase4Stage.BOOK);
        // The chain night: the horses panic and are gone, a blood trail leads to their remains.
        level.m_8615_(StoryManager.story(p).chainNight * 24000 + 13000);
        until(game, () -> objective("find_horses"), 120);
        assertTrue(heard(soundsFrom, "horse_panic_long"));
        // No horse may be left anywhere in the farm's animal area.
        assertTrue(level.m_6443_(Horse.class, farm.animalArea(), h -> true).isEmpty());
        BlockPos remains = story.remainsPos;
        assertTrue(level.m_8055_(remains).m_60713_(ModBlocks.REMAINS.get()));
        // The player is put one block south of the remains, centered on their x.
        p.m_6021_(remains.m_123341_() + 0.5, remains.m_123342_(), remains.m_123343_() + 1.5);
        until(game, () -> heard(soundsFrom, "remains_squelch") && ClientStory.objective == null, 5);
        until(game, () -> objective("go_home"), 100);
        // Back home: something broke in through a window and is inside; hide in the closet.
        Vec3 couch = farm.center(Farm.COUCH_SPOT);
        p.m_6021_(couch.f_82479_, couch.f_82480_, couch.f_82481_);
        // At the couch, the break-in stage must begin and breakInWindow must be chosen within 5
        // ticks.
        until(game, () -> story.chainStage == CountyChain.BREAK_IN && story.breakInWindow != null, 5);
        until(game, () -> objective("hide_in_closet"), 200);
        game.stop();
    }

    private void start() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        // The log size is taken before any tick of this game, so heard() ignores sounds logged
        // before it.
        soundsFrom = Minecraft.m_91087_().m_91106_().engine().played().size();
        p = game.player();
        level = game.server().m_129783_();
        farm = CountyWorld.farm(game.server());
        game.tick(200);
        story = StoryManager.story(p);
        // Day One ends with the evening.
        level.m_8615_(11500);
        game.tick(1);
        assertEquals(3, story.chores);
    }
}
