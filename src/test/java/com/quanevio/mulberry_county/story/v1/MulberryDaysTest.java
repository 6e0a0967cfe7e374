/*
 * Runs the farm's second day in a county world: the planned morning chores done one by one through
 * real interactions, the couch rest that skips to evening, Benson's visit, and the advancements it
 * grants the whole group. start builds the world and fills the shared fields game, p, level, farm
 * and story. It also notes how many sounds the client engine had played, so heard only looks at
 * sounds played after that. Every test must call start before touching those fields.
 */
package com.quanevio.mulberry_county.story.v1;

import static com.quanevio.mulberry_county.story.StoryChecks.heard;
import static com.quanevio.mulberry_county.story.StoryChecks.hold;
import static com.quanevio.mulberry_county.story.StoryChecks.objective;
import static com.quanevio.mulberry_county.story.StoryChecks.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.Phase4Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.phase.Phase4Signs;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.Tag;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The farm's days - the morning chore list, resting, Benson's evening visit and the group's advancements. */
class MulberryDaysTest {
    @TempDir
    Path dir;

    private StandInGame game;
    /**
     * Count of sounds the client engine had already played when the world started; heard checks
     * only the sounds after it.
     */
    private int soundsFrom;
    private ServerPlayer p;
    private ServerLevel level;
    private Farm farm;
    private PlayerStory story;

    @Test
    void secondDayChoresRestAndBensonsVisit() {
        start();
        // A second player is logged in only to check that the advancement reaches the whole group.
        ServerPlayer sam = game.login("Sam");
        // As after the first nights: Benson has phoned, the broadcast ran, the chain is done.
        assertEquals(3, story.chores);
        story.bensonCalled = true;
        story.broadcastDone = true;
        Phase4Signs.begin(p, story);
        story.setStage(Phase4Stage.BOOK);
        story.chainStage = 6;
        V1.setFlag(story, "afternoonChores", true);
        // The morning from its first tick, yesterday's list still the list until the plan at 300.
        level.m_8615_(24000);
        until(game, () -> objective("task.machine"), 340);
        // The list is read from story.v1 as string tags, NBT type 8.
        assertEquals(List.of("machine", "mail", "keys", "feed", "firewood"),
                story.v1.m_128437_("taskList", 8).stream().map(Tag::m_7916_).toList());
        // The answering machine's first message, then the night's letter in the mailbox.
        p.f_8941_.useOn(farm.at(Farm.PHONE), Direction.UP);
        assertTrue(heard(soundsFrom, "machine_message") && objective("task.mail"));
        // The mailbox is the barrel at farm offset 13, 1, 31, and the letter is in its first slot.
        BarrelBlockEntity mailbox = (BarrelBlockEntity) level.m_7702_(farm.at(13, 1, 31));
        assertTrue(Letters.isLetter(mailbox.m_8020_(0)));
        // The letter goes to the player and the slot is emptied, as taking it by hand would, which
        // moves the list on to the keys.
        p.m_150109_().m_36054_(mailbox.m_8020_(0).m_41777_());
        mailbox.m_6836_(0, ItemStack.f_41583_);
        until(game, () -> objective("task.keys"), 40);
        // The keys lie somewhere in the house; walking over them picks them up.
        ItemEntity keys = level.m_6443_(ItemEntity.class, new AABB(farm.origin()).m_82400_(40),
                e -> e.m_32055_().m_150930_(ModItems.KEYS.get())).get(0);
        p.m_6021_(keys.m_20185_(), keys.m_20186_(), keys.m_20189_());
        until(game, () -> objective("task.feed"), 60);
        p.m_150109_().m_36054_(new ItemStack(Items.f_42405_));
        hold(p, Items.f_42405_);
        // Using the held item on the first horse in animalArea finishes the feed chore at once.
        p.f_8941_.interact(level.m_6443_(Horse.class, farm.animalArea(), h -> true).get(0));
        assertTrue(objective("task.firewood"));
        int logs = 0;
        for (BlockPos pos : BlockPos.m_121940_(farm.at(-30, 0, -30), farm.at(60, 12, 60))) {
            // Only the first five blocks of BlockTags.f_13106_ that actually break are counted, in
            // a box from -30 to 60 around the farm.
            if (logs < 5 && level.m_8055_(pos).m_204336_(BlockTags.f_13106_) && p.f_8941_.mine(pos.m_7949_())) logs++;
        }
        // Everything done: rest on the couch skips the day to the evening.
        until(game, () -> objective("task.rest"), 40);
        p.f_8941_.useOn(farm.at(2, 1, 8), Direction.EAST);
        // Resting lands exactly at 24000 + 11000 = 35000, day two's evening.
        assertEquals(24000 + 11000, level.m_46468_());
        // Benson's visit in the evening: lights in the yard, eggs, a rock through a window, screams.
        Vec3 couch = farm.center(Farm.COUCH_SPOT);
        p.m_6021_(couch.f_82479_, couch.f_82480_, couch.f_82481_);
        // The visit is set for 24000 + 14500, and up to 1700 ticks are allowed because a rolled
        // power cut may come first.
        level.m_8615_(24000 + 14500);
        // (A power cut rolled for the night may come first; the visit waits for it.)
        until(game, () -> V1.flag(story, "bensonDone"), 1700);
        assertTrue(heard(soundsFrom, "muffled_laughter") && heard(soundsFrom, "disturbing_screaming"));
        // The whole group gets the advancement, and its root with it.
        for (ServerPlayer member : List.of(p, sam)) {
            for (String id : List.of("root", "benson")) {
                var advancement = game.server().m_129889_().m_136041_(MulberryCounty.id(id));
                // The message names the player and advancement, so a failure shows which member
                // missed which one.
                assertTrue(member.m_8960_().m_135996_(advancement).m_8193_(), member.m_36316_().getName() + " " + id);
            }
        }
        game.stop();
    }

    @Test
    void fenceAndTroughChoresDoneByHand() {
        start();
        // Tasks.plan replaces the list with just these two chores, skipping the morning plan.
        Tasks.plan(p, story, List.of("fence", "trough"));
        // Two posts of the paddock are gone; two of the yard fence, broken and picked up, fill the gaps.
        List<BlockPos> gaps = List.of(V1.pos(story, "taskPos"), V1.pos(story, "taskPos2"));
        Item fence = new ItemStack(Blocks.f_50479_).m_41720_();
        // Breaking the two yard posts at 40 and 41, 0, 32 supplies exactly the two pieces the two
        // gaps need.
        assertTrue(p.f_8941_.mine(farm.at(40, 0, 32)) && p.f_8941_.mine(farm.at(41, 0, 32)));
        Vec3 yard = farm.center(new BlockPos(40, 0, 32));
        // Standing half a block east of the first post's centre lets the drops be picked up. The
        // wait ends once the main inventory holds exactly 2.
        p.m_6021_(yard.f_82479_ + 0.5, yard.f_82480_, yard.f_82481_);
        until(game, () -> p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(fence)).mapToInt(ItemStack::m_41613_).sum() == 2, 40);
        hold(p, fence);
        // Each piece goes on the UP face of the block under a gap, which fills the gap itself.
        for (BlockPos gap : gaps) p.f_8941_.useOn(gap.m_7495_(), Direction.UP);
        until(game, () -> "trough".equals(Tasks.current(story)), 40);
        // The trough: the barrel's bucket, filled at the barn's cauldron and emptied into the trough's.
        BarrelBlockEntity barrel = (BarrelBlockEntity) level.m_7702_(farm.at(Farm.BARN_BARREL));
        // Every bucket in the barn barrel is taken, so one is in the inventory whatever slot it
        // was in.
        for (int slot = 0; slot < barrel.m_6643_(); slot++) {
            if (barrel.m_8020_(slot).m_150930_(Items.f_42446_)) p.m_150109_().m_36054_(barrel.m_8020_(slot));
        }
        hold(p, Items.f_42446_);
        p.f_8941_.useOn(farm.at(Farm.BARN_WATER), Direction.UP);
        // Using the bucket on the barn water changes the held item and turns the block into
        // Blocks.f_50256_; the trough click then turns it back to the empty bucket, one full
        // cycle.
        assertTrue(p.m_21205_().m_150930_(Items.f_42447_) && level.m_8055_(farm.at(Farm.BARN_WATER)).m_60713_(Blocks.f_50256_));
        p.f_8941_.useOn(farm.at(Farm.TROUGH), Direction.UP);
        assertTrue(p.m_21205_().m_150930_(Items.f_42446_));
        until(game, () -> Tasks.allDone(story), 40);
        game.stop();
    }

    @Test
    void oneMachineMessageANightAndNoRestBeforeTheChores() {
        start();
        V1.setFlag(story, "afternoonChores", true);
        level.m_8615_(24000 + 1000);
        until(game, () -> objective("task.machine"), 40);
        p.f_8941_.useOn(farm.at(Farm.PHONE), Direction.UP);
        // The first play of the night's message counts once.
        assertEquals(1, V1.counter(story, "machineCount"));
        // The second message waits for the next night.
        p.f_8941_.useOn(farm.at(Farm.PHONE), Direction.UP);
        // A second play the same night leaves the count at 1.
        assertEquals(1, V1.counter(story, "machineCount"));
        // The couch gives no rest while another chore is still to do: the day goes on.
        long before = level.m_46468_();
        p.f_8941_.useOn(farm.at(2, 1, 8), Direction.EAST);
        // The rest is refused, so the clock has not moved, and the list still stands at mail.
        assertEquals(before, level.m_46468_());
        assertEquals("mail", Tasks.current(story));
        game.stop();
    }

    /** A farm world at the evening that ends Day One. */
    private void start() {
        // start leaves the world at the evening that ends Day One: a county world, 200 ticks for
        // the story to set up, then the clock set to 11500 and one tick to apply it.
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        soundsFrom = Minecraft.m_91087_().m_91106_().engine().played().size();
        p = game.player();
        level = game.server().m_129783_();
        farm = CountyWorld.farm(game.server());
        game.tick(200);
        story = StoryManager.story(p);
        level.m_8615_(11500);
        game.tick(1);
    }
}
