/*
 * Plays the county story on a county world using the same interactions, packets and ticks a player
 * would cause, and asserts at each hand-off between phases. The first test goes from Day One's
 * chores through phases two to four, up to the Keep book. The second sets story fields that skip
 * those phases and runs phase five from the old man's decision to the aftermath. The third checks
 * the evening fallback that ends Day One and how a missed scream moves to the next night. Each
 * test starts its own game and stores it, together with a sound count, in the shared fields.
 */
package com.quanevio.mulberry_county.story.phase;

import static com.quanevio.mulberry_county.story.StoryChecks.heard;
import static com.quanevio.mulberry_county.story.StoryChecks.hold;
import static com.quanevio.mulberry_county.story.StoryChecks.objective;
import static com.quanevio.mulberry_county.story.StoryChecks.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.client.gui.DecisionScreen;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.C2SDecisionPacket;
import com.quanevio.mulberry_county.network.C2SFinalBookClosedPacket;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.story.Phase4Stage;
import com.quanevio.mulberry_county.story.Phase5Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryItems;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.encounter.FinalArea;
import com.quanevio.mulberry_county.story.house.FarmHouse;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import java.nio.file.Path;
import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Mulberry County story on a new farm world, from the couch on Day One to the ending in the flat. */
class CountyStoryTest {
    @TempDir
    Path dir;

    /**
     * Each test assigns this game at its start and stops it at its end.
     */
    private StandInGame game;
    private int soundsFrom;

    @Test
    void dayOneChoresThenScreamWhisperAndTheKeepBook() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        // The number of sounds the client engine had already played when the game started; heard
        // takes it as the point from which to look for a sound.
        soundsFrom = Minecraft.m_91087_().m_91106_().engine().played().size();
        ServerPlayer p = game.player();
        ServerLevel level = game.server().m_129783_();
        Farm farm = CountyWorld.farm(game.server());
        PlayerStory story = StoryManager.story(p);
        // Day One: woken on the couch, the radio plays, then the chores come one by one.
        until(game, () -> objective("eat_something"), 300);
        assertEquals(farm.center(Farm.COUCH_SPOT), p.m_20182_());
        assertTrue(heard(soundsFrom, "morning_radio"));
        // Eating from the fridge finishes the first chore.
        p.f_8941_.useOn(farm.at(Farm.FRIDGE), Direction.WEST);
        assertTrue(objective("check_messages"));
        p.f_8941_.useOn(farm.at(Farm.PHONE), Direction.UP);
        until(game, () -> objective("find_list"), 700);
        p.f_8941_.useOn(farm.at(Farm.CHORES_NOTE), Direction.WEST);
        assertTrue(objective("take_out_trash"));
        // Mining the bag drops it as an item entity found within 2 blocks of its spot. The player
        // is moved onto it and gets up to 60 ticks to pick it up, and then holds it for the can.
        assertTrue(p.f_8941_.mine(farm.at(Farm.TRASH_BAG)));
        ItemEntity bag = level.m_6443_(ItemEntity.class, new AABB(farm.at(Farm.TRASH_BAG)).m_82400_(2), e -> true).get(0);
        p.m_6021_(bag.m_20185_(), bag.m_20186_(), bag.m_20189_());
        until(game, () -> p.m_150109_().m_36063_(new ItemStack(ModItems.TRASH_BAG.get())), 60);
        hold(p, ModItems.TRASH_BAG.get());
        p.f_8941_.useOn(farm.at(Farm.TRASH_CAN_A), Direction.UP);
        assertTrue(objective("feed_animals"));
        // The feed item is added and held before the player interacts with the first horse found
        // in the animal area.
        p.m_150109_().m_36054_(new ItemStack(Items.f_42405_));
        hold(p, Items.f_42405_);
        p.f_8941_.interact(level.m_6443_(Horse.class, farm.animalArea(), h -> true).get(0));
        assertTrue(objective("get_papers"));
        p.f_8941_.useOn(farm.at(Farm.NEWSPAPERS), Direction.UP);
        // The papers reach the inventory within 20 ticks. Held and used on the table block at farm
        // offset 16, 1, 11, they are swapped for the VHS tape.
        until(game, () -> objective("papers_to_table"), 20);
        hold(p, ModItems.NEWSPAPERS.get());
        p.f_8941_.useOn(farm.at(16, 1, 11), Direction.UP);
        assertTrue(objective("watch_tape") && p.m_150109_().m_36063_(new ItemStack(ModItems.VHS_TAPE.get())));
        p.f_8941_.useOn(farm.at(Farm.VHS_PLAYER), Direction.UP);
        // Using the player switches the client to the broadcast mode at once, and up to 600 ticks
        // cover it before the homework chore appears.
        assertEquals(ClientMode.BROADCAST, ClientStory.mode);
        until(game, () -> objective("do_homework"), 600);
        // Benson's call, set up when the papers were due, rings; answering clears the way for the homework.
        until(game, () -> objective("answer_phone"), 1200);
        p.f_8941_.useOn(farm.at(Farm.PHONE), Direction.UP);
        // The test waits for both the flag and the cleared phone, so the call has finished and not
        // only been answered before the homework is used.
        until(game, () -> story.bensonCalled && StoryManager.session(p).county.phone == null, 1200);
        p.f_8941_.useOn(farm.at(Farm.HOMEWORK), Direction.UP);
        game.tick(1);
        assertEquals(ClientMode.HOMEWORK, ClientStory.mode);
        // The homework result is sent as the client's packet; the next objective is checked
        // without a tick, so the packet must already be handled here.
        ModNetwork.sendToServer(new C2SStoryActionPacket(C2SStoryActionPacket.Action.HOMEWORK_DONE, 0));
        assertTrue(objective("get_snack"));
        p.f_8941_.useOn(farm.at(Farm.FRIDGE), Direction.WEST);
        // The second fridge use, for the snack, is what ends Day One.
        assertEquals(StoryPhase.PHASE_2, story.phase);
        // Phase 2: the evening's broadcast, then the scream from the woods.
        level.m_8615_(12000);
        until(game, () -> heard(soundsFrom, "screaming_from_the_woods"), 1500);
        assertTrue(story.screamPlayed);
        level.m_8615_(23000);
        game.tick(1);
        assertEquals(StoryPhase.PHASE_3, story.phase);
        // Phase 3: late in the event night the whisper plays behind the player.
        level.m_8615_(24000 + 18000);
        until(game, () -> heard(soundsFrom, "whispering") && story.whisperPlayed, 200);
        level.m_8615_(24000 + 23000);
        game.tick(1);
        assertEquals(StoryPhase.PHASE_4, story.phase);
        // Phase 4: two messages, the lightning behind the player, the chest with the Keep book.
        until(game, () -> story.phase4Stage() == Phase4Stage.NOON, 100);
        level.m_8615_(48000 + 9500);
        until(game, () -> story.phase4Stage() == Phase4Stage.BOOK, 100);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(story.chestPos);
        // A copy of each Keep book goes into the inventory and its slot is emptied; taking it
        // moves the story to phase five, stage ARMED, within 20 ticks.
        for (int i = 0; i < chest.m_6643_(); i++) {
            if (StoryItems.isStoryBook(chest.m_8020_(i), "keep")) {
                p.m_150109_().m_36054_(chest.m_8020_(i).m_41777_());
                chest.m_6836_(i, ItemStack.f_41583_);
            }
        }
        until(game, () -> story.phase == StoryPhase.PHASE_5, 20);
        assertEquals(Phase5Stage.ARMED, story.phase5Stage());
        game.stop();
    }

    @Test
    void phaseFiveFromTheKnockToTheEnding() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        soundsFrom = Minecraft.m_91087_().m_91106_().engine().played().size();
        ServerPlayer p = game.player();
        ServerLevel level = game.server().m_129783_();
        Farm farm = CountyWorld.farm(game.server());
        game.tick(200);
        PlayerStory story = StoryManager.story(p);
        StorySession session = StoryManager.session(p);
        // Set up after Day One, the broadcast and the night chain (their own tests run them).
        story.chores = 3;
        story.broadcastDone = true;
        story.chainStage = 6;
        // Phase5OldMan.begin starts phase five from the fields just set, without running the
        // earlier phases.
        Phase5OldMan.begin(p, story);
        // The house is scanned from the blocks in the world, and the player stands in the cell
        // just inside the main door that serves the farm bed.
        House house = FarmHouse.scan(level, farm);
        Vec3 door = Vec3.m_82539_(house.mainDoor(farm.bed()).insideCell());
        p.m_8999_(level, door.f_82479_, door.f_82480_, door.f_82481_, 0, 0);
        // Time 13000 is night, and the decision screen must appear within 600 ticks.
        level.m_8615_(13000);
        until(game, () -> ClientStory.mode == ClientMode.DECISION, 600);
        assertInstanceOf(DecisionScreen.class, Minecraft.m_91087_().f_91080_);
        ModNetwork.sendToServer(new C2SDecisionPacket(false));
        // Refused: he chokes, the Unknown comes out of him and goes to a window.
        until(game, () -> session.window != null && session.window.entity() != null, 600);
        Vec3 face = session.window.facePos();
        // Of the house's window groups, the one whose centre is nearest the Unknown's face
        // position is the one it came to.
        House.WindowGroup window = house.windowGroups().stream()
                .min(Comparator.comparingDouble(w -> w.center().m_82554_(face))).get();
        // The spot is 1.2 blocks from the window centre against its outward direction, so the
        // player stands inside the house, one below the window's bottom.
        Vec3 in = window.center().m_82520_(-window.outward().m_122429_() * 1.2, 0, -window.outward().m_122431_() * 1.2);
        p.m_8999_(level, in.f_82479_, window.bottomY() - 1, in.f_82481_, 0, 0);
        // The aim is raised above the face position by the face's height times its focusV.
        look(p, face.m_82520_(0, Apparition.UNKNOWN_WINDOW_FACE.height() * Apparition.UNKNOWN_WINDOW_FACE.focusV(), 0));
        until(game, () -> ClientStory.mode == ClientMode.RUN, 200);
        assertTrue(p.m_21023_(MobEffects.f_19610_));
        // Staying inside fails the run: the group goes to the final area in the flat.
        until(game, () -> ClientStory.mode == ClientMode.FINAL_AREA, 400);
        assertEquals(ModKeys.THE_FLAT, p.m_9236_().m_46472_());
        ServerLevel flat = p.m_284548_();
        BlockPos chest = FinalArea.chestPos(story.finalPlot);
        assertTrue(StoryItems.isStoryBook(((ChestBlockEntity) flat.m_7702_(chest)).m_8020_(13), "final"));
        // The final book is never opened here; the closed-book packet is sent as the client would,
        // and one tick later the client is in the ending.
        ModNetwork.sendToServer(new C2SFinalBookClosedPacket());
        game.tick(1);
        assertEquals(ClientMode.ENDING, ClientStory.mode);
        until(game, () -> story.phase == StoryPhase.AFTERMATH, 400);
        // Killed by the Unknown, the player wakes in the overworld with the story over.
        until(game, () -> p.m_6084_() && p.m_9236_() == level, 40);
        assertEquals(ClientMode.NONE, ClientStory.mode);
        game.stop();
    }

    @Test
    void theEveningEndsDayOneAndAMissedScreamWaitsForTheNextNight() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        ServerPlayer p = game.player();
        ServerLevel level = game.server().m_129783_();
        until(game, () -> objective("eat_something"), 300);
        // Any food eaten finishes the first chore too: bread used (looking up, away from the couch) is eaten 32 ticks on.
        p.m_150109_().m_36054_(new ItemStack(Items.f_42406_, 2));
        hold(p, Items.f_42406_);
        // Pitch -90 points the view straight up, so the right click eats the bread instead of
        // using the couch.
        p.m_146926_(-90.0F);
        p.f_8941_.rightClick();
        // After 31 ticks the chore is still open; the 32nd tick completes the eating and leaves
        // one of the two breads.
        game.tick(31);
        assertTrue(objective("eat_something"));
        game.tick(1);
        assertTrue(objective("check_messages") && p.m_21205_().m_41613_() == 1);
        PlayerStory story = StoryManager.story(p);
        story.broadcastDone = true;
        // Chores left undone are finished by the evening, and tonight becomes the scream's night.
        level.m_8615_(11500);
        game.tick(1);
        assertEquals(3, story.chores);
        assertEquals(StoryPhase.PHASE_2, story.phase);
        assertEquals(0, story.eventNight);
        assertEquals(null, ClientStory.objective);
        // Away in the flat all night: no scream, so the next night is the scream's night.
        p.m_8999_(game.server().m_129880_(ModKeys.THE_FLAT), 0.5, 6, 0.5, 0, 0);
        level.m_8615_(13000);
        game.tick(600);
        assertFalse(story.screamPlayed);
        // 25000 is the next morning, 1000 ticks into the second day; the missed scream moves
        // eventNight to 1 while the phase stays at two.
        level.m_8615_(24000 + 1000);
        game.tick(1);
        assertEquals(StoryPhase.PHASE_2, story.phase);
        assertEquals(1, story.eventNight);
        game.stop();
    }

    /**
     * Turns the player from the eye toward a point. Yaw is atan2(-dx, dz) in degrees, and pitch is
     * minus the angle above the horizontal. A point straight along +z gives yaw 0, one along +x
     * gives yaw -90, and one 1 up and 1 across gives pitch -45.
     */
    private static void look(ServerPlayer p, Vec3 at) {
        Vec3 d = at.m_82546_(p.m_146892_());
        p.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        p.m_146926_((float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
    }
}
