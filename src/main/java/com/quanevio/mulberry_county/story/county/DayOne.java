/*
 * Runs the first story day on the farm for a story player and their group, stepping through a
 * fixed chain of chores kept as an int in PlayerStory.chores. A per-tick driver (tick) handles
 * arrival, timed wake-up cues, the look-at-the-list and have-the-papers checks, and the evening
 * auto-finish, while the static on* handlers are called from interactions (eating, fridge, radio,
 * phone, placing, VHS, homework, trash, feeding) and move the chain when the matching chore is
 * active. Every step goes through next, which looks up the following entry in ORDER and calls
 * advanceTo; advanceTo places that chore's prop and sets its objective, and the DONE step goes to
 * finish instead. Timers and flags shared between calls live in the session's CountyEvents, so the
 * handlers only work together for the same session.
 */
package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.block.TvBlock;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerRecord;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.phase.Phase2Screams;
import com.quanevio.mulberry_county.story.v1.MulberryDays;
import com.quanevio.mulberry_county.story.v1.Tasks;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Day one on the farm: waking on the couch, then the chore chain until the evening
 * finishes it on its own.
 */
public final class DayOne {
    /** Chore steps stored in {@code PlayerStory.chores}. */
    public static final int
            NONE = 0,
            TRASH = 1,
            FEED = 2,
            DONE = 3,
            EAT = 10,
            MESSAGES = 11,
            LIST = 12,
            PAPERS = 13,
            PAPERS_DOWN = 14,
            TAPE = 15,
            HOMEWORK = 16,
            SNACK = 17;

    /** The order in which the chores follow each other. */
    private static final int[] ORDER = {EAT, MESSAGES, LIST, TRASH, FEED, PAPERS, PAPERS_DOWN, TAPE, HOMEWORK, SNACK, DONE};

    /** From this time of day on, unfinished chores are finished automatically. */
    public static final int EVENING = 11500;

    /** Delay after waking before the morning radio starts. */
    public static final int RADIO_DELAY = 30;
    /** Delay after waking before the "can't remember" line. */
    public static final int CANT_REMEMBER_DELAY = 70;

    /** Delay after waking before the first chore objective. */
    public static final int OBJECTIVE_DELAY = 160;

    /**
     * Number of consecutive tick calls in which some group member must aim at the chores note
     * before the LIST step counts as read.
     */
    private static final int LIST_LOOK_TICKS = 12;
    /**
     * Ticks set on the county knock timer when the homework screen is finished.
     */
    private static final int KNOCK_DELAY = 30;

    /**
     * Holds only static members and is never instantiated.
     */
    private DayOne() {
    }

    /**
     * Called repeatedly for a story player; the delays below compare tick counts since arrival, so
     * they only advance while this keeps being called for the same session.
     */
    public static void tick(ServerPlayer player, PlayerStory story, StorySession session, Farm farm) {
        if (!WorldUtil.inOverworld(player)) {
            return;
        }
        // Per-session county state that carries the wake-up flags, timers and counters between
        // calls.
        CountyEvents county = session.county;

        if (!story.arrived) {
            // Arrival waits until the session has been online for at least 10 ticks, then records
            // that moment as the zero point for all the wake-up delays.
            if (session.ticksOnline >= 10) {
                arrive(player, story, farm);
                county.dayOneStart = session.ticksOnline;
                county.radioPending = true;
                county.wokeUp = true;
            }
            return;
        }

        // Ticks since arrival; with the current constants the radio starts at 30, the "can't
        // remember" line plays at 70 and the EAT objective appears at 160.
        int since = session.ticksOnline - county.dayOneStart;

        // Each cue clears its own flag first, so it fires only once per arrival.
        if (county.radioPending && since >= RADIO_DELAY) {
            county.radioPending = false;
            startRadio(player, farm, county);
        }
        if (county.wokeUp && since >= CANT_REMEMBER_DELAY) {
            county.wokeUp = false;
            StoryText.you(player, "you.mulberry_county.cant_remember");
        }
        // Only the NONE state starts the chain, so this runs a single time; later steps are driven
        // by events.
        if (story.chores == NONE && since >= OBJECTIVE_DELAY) {
            advanceTo(player, story, EAT);
        }

        // Once the answering machine message has played out, the MESSAGES chore moves on.
        if (county.messageUntil > 0 && session.ticksOnline >= county.messageUntil) {
            // messageUntil is reset whether or not the player is still on MESSAGES, so a stale
            // message end never advances a later step.
            county.messageUntil = 0;
            if (story.chores == MESSAGES) {
                StoryText.you(player, "you.mulberry_county.message_heard");
                next(player, story);
            }
        }

        switch (story.chores) {
            case LIST -> {
                BlockPos note = farm.at(Farm.CHORES_NOTE);
                // Any group member looking at the note counts; a single tick with nobody looking
                // resets the counter, so the 12 ticks must be unbroken.
                boolean looking = StoryGroups.members(player).stream().anyMatch(m -> lookingAt(m, note));
                county.listLook = looking ? county.listLook + 1 : 0;
                if (county.listLook >= LIST_LOOK_TICKS) {
                    // listRead resets the counter and advances, so this cannot fire twice for the
                    // same step.
                    listRead(player, story);
                }
            }
            case PAPERS -> {
                // The inventory scan only runs on every 10th tick count, so picking up the papers
                // can take up to 10 ticks to register.
                if (session.ticksOnline % 10 == 0
                        && StoryGroups.members(player).stream().anyMatch(DayOne::hasPapers)) {
                    StoryText.you(player, "you.mulberry_county.papers_got");
                    next(player, story);
                }
            }
            default -> {
            }
        }

        // Time of day of the overworld, taken from its day time through StoryTime.
        int tod = StoryTime.timeOfDay(player.m_20194_().m_129783_().m_46468_());
        // From EVENING up to sunrise any unfinished chain is forced to DONE; since finish sets
        // DONE, this fires once per day.
        if (story.chores != DONE && tod >= EVENING && tod < StoryTime.SUNRISE) {
            finish(player, story);
        }
    }

    /** Wakes the whole group on the couch. */
    public static void arrive(ServerPlayer player, PlayerStory story, Farm farm) {
        // Every member of the player's group is moved, but only the calling player's story gets
        // arrived set here.
        for (ServerPlayer m : StoryGroups.members(player)) {
            wakeOnCouch(m, farm);
        }
        story.arrived = true;
        // Pushes the changed story state out before the wake-up line is shown.
        StorySession.flush(player);
        StoryText.you(player, "you.mulberry_county.woke_on_couch");
    }

    private static void wakeOnCouch(ServerPlayer player, Farm farm) {
        // Teleports to the centre of the couch spot in the overworld, facing yaw -90 with level
        // pitch.
        Vec3 spot = farm.center(Farm.COUCH_SPOT);
        player.m_8999_(player.m_20194_().m_129783_(), spot.f_82479_, spot.f_82480_, spot.f_82481_, -90f, 0f);
        // Sets the respawn point to the farm bed in the overworld, forced and without a chat
        // message, so deaths on day one return to the farm.
        player.m_9158_(Level.f_46428_, farm.bed(), 0f, true, false);
        PlayerRecord record = StoryManager.record(player);
        // The per-player record is marked separately from the group story so a later lateArrival
        // check can see this player already woke up.
        record.arrived = true;
        record.markDirty();
    }

    /** A player joining after the group has already arrived gets the same couch wake-up. */
    public static void lateArrival(ServerPlayer player) {
        Farm farm = CountyWorld.farm(player.m_20194_());
        PlayerRecord record = StoryManager.record(player);
        // With no farm or a dead player nothing happens, not even the arrived mark.
        if (farm == null || !player.m_6084_()) {
            return;
        }
        if (!WorldUtil.inOverworld(player)) {
            // Outside the overworld: only mark the player as arrived.
            record.arrived = true;
            record.markDirty();
            return;
        }
        wakeOnCouch(player, farm);
        StorySession.flush(player);
        // The wake-up line is wrapped in StoryGroups.personal so it is meant for this late player
        // rather than the whole group.
        StoryGroups.personal(() -> StoryText.you(player, "you.mulberry_county.woke_on_couch"));
    }

    /** Plays the morning radio if the radio block is still in place. */
    private static void startRadio(ServerPlayer player, Farm farm, CountyEvents county) {
        BlockPos radio = farm.at(Farm.RADIO);
        // If the radio block was removed or replaced, no radio plays and radioUntil stays as it
        // was.
        if (!player.m_284548_().m_8055_(radio).m_60713_(ModBlocks.RADIO.get())) {
            return;
        }
        StoryAudio.at(player, StorySound.MORNING_RADIO, Vec3.m_82512_(radio), 1f, 1f);
        // radioUntil is in overworld game time, unlike the other timers here that use session
        // ticks; onRadio compares against the same clock.
        county.radioUntil = player.m_20194_().m_129783_().m_46467_() + StorySound.MORNING_RADIO.durationTicks();
    }

    /**
     * Finds the current chore in ORDER and moves to the entry after it; e.g. FEED at index 4 moves
     * to PAPERS at index 5.
     */
    private static void next(ServerPlayer player, PlayerStory story) {
        // The loop stops one short of the end so ORDER[i + 1] stays in bounds.
        for (int i = 0; i < ORDER.length - 1; i++) {
            if (ORDER[i] == story.chores) {
                advanceTo(player, story, ORDER[i + 1]);
                return;
            }
        }
        // A state not found among the first entries (NONE, DONE or any other value) falls through
        // to DONE, which finishes the day.
        advanceTo(player, story, DONE);
    }

    private static void advanceTo(ServerPlayer player, PlayerStory story, int chore) {
        // DONE is never stored directly here; finish sets it and handles objectives and the phase
        // change.
        if (chore == DONE) {
            finish(player, story);
            return;
        }
        story.chores = chore;
        Farm farm = CountyWorld.farm(player.m_20194_());
        if (farm != null) {
            // Props are placed only when a farm exists; the chore state still advances without
            // one.
            prepare(player.m_284548_(), farm, chore);
        }
        // Benson's call is scheduled once the papers step begins.
        if (chore == PAPERS && !story.bensonCalled) {
            // The call is set Phone.BENSON_DELAY ticks ahead. It is skipped once story.bensonCalled
            // is set, so re-entering PAPERS does not schedule it again.
            StoryManager.session(player).county.bensonIn = Phone.BENSON_DELAY;
        }
        // While the phone rings, the chore objective is not shown.
        if (!Phone.isRinging(player)) {
            // The objective for the new chore is only set when the phone is not ringing.
            Objectives.set(player, story, objectiveFor(chore));
        }
        // Flushed after the objective change so the new step is sent out in one update.
        StorySession.flush(player);
    }

    private static void prepare(ServerLevel level, Farm farm, int chore) {
        switch (chore) {
            // Each prop is placed with a fixed facing; chores without a prop leave the world
            // untouched.
            case PAPERS -> placeIfFree(level, farm.at(Farm.NEWSPAPERS),
                    ModBlocks.NEWSPAPERS.get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.SOUTH));
            case TAPE -> placeIfFree(level, farm.at(Farm.VHS_PLAYER),
                    ModBlocks.VHS_PLAYER.get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.WEST));
            case HOMEWORK -> placeIfFree(level, farm.at(Farm.HOMEWORK),
                    ModBlocks.HOMEWORK.get().m_49966_().m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.EAST));
            default -> {
            }
        }
    }

    /** Place the chore prop if the spot is empty or replaceable. */
    private static void placeIfFree(ServerLevel level, BlockPos pos, BlockState state) {
        BlockState there = level.m_8055_(pos);
        // Any state of the same block, whatever its facing, is left as it is.
        if (there.m_60713_(state.m_60734_())) {
            return;
        }
        // An occupied, non-replaceable spot is skipped quietly and the chore goes on without its
        // prop; flag 3 updates neighbours and sends the change to clients.
        if (there.m_60795_() || there.m_247087_()) {
            level.m_7731_(pos, state, 3);
        }
    }

    /**
     * Returns the translation key of a chore's objective, or an empty string for NONE, DONE and
     * unknown values.
     */
    public static String objectiveFor(int chore) {
        return switch (chore) {
            case TRASH -> "objective.mulberry_county.take_out_trash";
            case FEED -> "objective.mulberry_county.feed_animals";
            case EAT -> "objective.mulberry_county.eat_something";
            case MESSAGES -> "objective.mulberry_county.check_messages";
            case LIST -> "objective.mulberry_county.find_list";
            case PAPERS -> "objective.mulberry_county.get_papers";
            case PAPERS_DOWN -> "objective.mulberry_county.papers_to_table";
            case TAPE -> "objective.mulberry_county.watch_tape";
            case HOMEWORK -> "objective.mulberry_county.do_homework";
            case SNACK -> "objective.mulberry_county.get_snack";
            default -> "";
        };
    }

    /** Does this player's current objective belong to the chore flow? */
    static boolean isChoreObjective(PlayerStory story) {
        for (int chore : ORDER) {
            String key = objectiveFor(chore);
            // Empty keys are skipped so DONE, which is in ORDER, never matches.
            if (!key.isEmpty() && Objectives.is(story, key)) {
                return true;
            }
        }
        return false;
    }

    private static void finish(ServerPlayer player, PlayerStory story) {
        // The state is set before the objective check and the phase change so anything they
        // trigger already sees DONE.
        story.chores = DONE;
        // Only a chore objective is cleared; an objective from another flow is left in place.
        if (isChoreObjective(story)) {
            Objectives.clear(player, story);
        }
        if (story.phase == StoryPhase.PHASE_1) {
            Phase2Screams.begin(player, story);
            // Finishing in the evening or at night makes tonight the event night.
            long dayTime = player.m_20194_().m_129783_().m_46468_();
            int tod = StoryTime.timeOfDay(dayTime);
            // A finish between time of day 11000 and sunrise makes the current day the event
            // night; the evening auto-finish at 11500 always falls in this range.
            if (tod >= 11000 && tod < StoryTime.SUNRISE) {
                story.eventNight = StoryTime.day(dayTime);
                story.markDirty();
            }
        } else {
            // Outside PHASE_1 only the state is flushed; in PHASE_1 the story is only marked dirty
            // when the event night is set.
            StorySession.flush(player);
        }
    }

    /** The story of a story player on a farm world, or null. */
    @Nullable
    private static PlayerStory dayStory(ServerPlayer player) {
        // Returns null unless the player is a story player on a world with a farm, so the handlers
        // below can bail out with one check.
        if (!StoryManager.isStoryPlayer(player) || CountyWorld.farm(player.m_20194_()) == null) {
            return null;
        }
        return StoryManager.story(player);
    }

    /** EAT: any eaten edible stack counts. */
    public static void onAte(ServerPlayer player, ItemStack food) {
        PlayerStory story = dayStory(player);
        // Any edible stack advances EAT; the fridge is a second way to do the same.
        if (story != null && story.chores == EAT && food.m_41614_()) {
            StoryText.you(player, "you.mulberry_county.ate");
            next(player, story);
        }
    }

    /** Fridge interaction: always plays the door sound; EAT advances the chain, SNACK finishes the day. */
    public static void onFridge(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        // The door sound plays for everyone, including non-story players.
        level.m_5594_(null, pos, SoundEvents.f_12056_, SoundSource.BLOCKS, 0.5f, 1.6f);

        PlayerStory story = dayStory(player);
        // Story players outside EAT and SNACK only get the "not hungry" line; non-story players
        // get nothing.
        if (story == null || (story.chores != EAT && story.chores != SNACK)) {
            if (story != null) {
                StoryText.you(player, "you.mulberry_county.not_hungry");
            }
            return;
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11912_, SoundSource.PLAYERS, 0.8f, 1f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12321_, SoundSource.PLAYERS, 0.5f, 1f);
        if (story.chores == EAT) {
            // EAT restores 5 food with a 0.6 saturation factor, then moves on to MESSAGES.
            player.m_36324_().m_38707_(5, 0.6f);
            StoryText.you(player, "you.mulberry_county.ate");
            next(player, story);
            return;
        }
        // SNACK gives a smaller 2 food and 0.1 saturation and ends the day through finish.
        player.m_36324_().m_38707_(2, 0.1f);
        StoryText.you(player, "you.mulberry_county.snack");
        finish(player, story);

        // When MulberryDays.afternoon does not take over, the day-done timer is set to 60 ticks.
        if (!MulberryDays.afternoon(player, story)) {
            StoryManager.session(player).county.dayDoneIn = 3 * 20;
        }
    }

    /** Radio: turns the morning radio off if it is playing, otherwise plays static. */
    public static void onRadio(ServerPlayer player, BlockPos pos) {
        if (!StoryManager.isStoryPlayer(player)) {
            return;
        }
        CountyEvents county = StoryManager.session(player).county;
        long now = player.m_20194_().m_129783_().m_46467_();
        // The morning radio is still playing while radioUntil lies ahead of the current game time;
        // switching it off also clears the timer.
        if (county.radioUntil > now) {
            StoryAudio.stop(player, StorySound.MORNING_RADIO);
            county.radioUntil = 0;
            StoryAudio.vanillaAt(player, SoundEvents.f_12088_, Vec3.m_82512_(pos), 0.6f, 0.6f);
            return;
        }
        // Static is not restarted until the previous clip's length has passed, so repeated clicks
        // do not stack it.
        if (now < county.staticUntil) {
            return;
        }
        StoryAudio.at(player, StorySound.TV_STATIC, Vec3.m_82512_(pos), 0.5f, 0.9f);
        county.staticUntil = now + StorySound.TV_STATIC.durationTicks();
        StoryText.you(player, "you.mulberry_county.radio_static");
    }

    /** Plays Chris's message on the phone during the MESSAGES chore; true if it started. */
    public static boolean playMessage(ServerPlayer player, BlockPos phone) {
        PlayerStory story = dayStory(player);
        StorySession session = StoryManager.session(player);
        // Refuses outside MESSAGES or while a message is already pending, so the call cannot
        // overlap itself.
        if (story == null || story.chores != MESSAGES
                || session.county.messageUntil > 0) {
            return false;
        }
        StoryAudio.vanillaAt(player, SoundEvents.f_12444_, Vec3.m_82512_(phone), 0.6f, 1.4f);
        StoryAudio.at(player, StorySound.CALL_CHRIS, Vec3.m_82512_(phone), 1f, 1f);
        // Ends 10 ticks after the clip; e.g. at ticksOnline 1000 with a 200-tick clip tick
        // advances the chore at 1210.
        session.county.messageUntil = session.ticksOnline + StorySound.CALL_CHRIS.durationTicks() + 10;
        return true;
    }

    /** Right-clicking the chores note during LIST reads it. */
    public static void onRightClickBlock(ServerPlayer player, BlockPos pos) {
        PlayerStory story = dayStory(player);
        Farm farm = CountyWorld.farm(player.m_20194_());
        // Clicking the note is the direct alternative to looking at it; any other block or step is
        // ignored.
        if (story == null || farm == null || story.chores != LIST || !pos.equals(farm.at(Farm.CHORES_NOTE))) {
            return;
        }
        listRead(player, story);
    }

    private static void listRead(ServerPlayer player, PlayerStory story) {
        // The look counter is reset so it does not carry into a later LIST step.
        StoryManager.session(player).county.listLook = 0;
        StoryText.you(player, "you.mulberry_county.list_found");
        next(player, story);
    }

    /** Picking up the newspapers: the block is removed and the item is given (or dropped). */
    public static void onNewspapers(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        // Removes the block without dropping it as an item; only the stack created below is handed
        // out.
        level.m_7471_(pos, false);
        level.m_5594_(null, pos, SoundEvents.f_11713_, SoundSource.BLOCKS, 1f, 0.9f);
        ItemStack papers = new ItemStack(ModItems.NEWSPAPERS.get());
        // If the inventory cannot take the stack it is dropped at the player instead.
        if (!player.m_150109_().m_36054_(papers)) {
            // No chore check is done here; the PAPERS step advances when tick later finds the item
            // in a group member's inventory.
            player.m_36176_(papers, false);
        }
    }

    private static boolean hasPapers(ServerPlayer player) {
        // Matches any inventory stack of the newspapers item.
        return player.m_150109_().m_36063_(new ItemStack(ModItems.NEWSPAPERS.get()));
    }

    /** Placing the newspapers on a table in the home during PAPERS_DOWN hands out the tape. */
    public static void onPlaced(ServerPlayer player, BlockPos pos, BlockState state) {
        PlayerStory story = dayStory(player);
        // Only placing the newspapers block during PAPERS_DOWN counts.
        if (story == null || story.chores != PAPERS_DOWN || !state.m_60713_(ModBlocks.NEWSPAPERS.get())) {
            return;
        }
        BlockState below = player.m_9236_().m_8055_(pos.m_7495_());
        // The block directly below must be one of the four furniture blocks, and the spot must be
        // inside the home.
        boolean table = below.m_60713_(ModBlocks.DINING_TABLE.get())
                || below.m_60713_(ModBlocks.DESK.get())
                || below.m_60713_(ModBlocks.SIDE_TABLE.get())
                || below.m_60713_(ModBlocks.KITCHEN_COUNTER.get());
        if (!table || !StoryManager.session(player).county.isInHome(player, pos)) {
            return;
        }
        StoryText.you(player, "you.mulberry_county.tape_found");
        ItemStack tape = new ItemStack(ModItems.VHS_TAPE.get());
        // Like the papers, the tape goes to the inventory or is dropped at the player when it does
        // not fit.
        if (!player.m_150109_().m_36054_(tape)) {
            player.m_36176_(tape, false);
        }
        next(player, story);
    }

    /** VHS player: with the tape in the inventory, starts the tape broadcast on a nearby TV. */
    public static void onVhsPlayer(ServerPlayer player, BlockPos pos) {
        if (!StoryManager.isStoryPlayer(player)) {
            return;
        }
        StorySession session = StoryManager.session(player);
        PlayerStory story = StoryManager.story(player);
        ItemStack tape = new ItemStack(ModItems.VHS_TAPE.get());
        // Only the presence of the tape item matters; it is not consumed.
        if (!player.m_150109_().m_36063_(tape)) {
            StoryText.you(player, "you.mulberry_county.need_the_tape");
            return;
        }
        // A running broadcast or a busy session blocks a second start without any message.
        if (session.county.broadcast != null || !session.isIdle()) {
            return;
        }
        StoryAudio.vanillaAt(player, SoundEvents.f_256961_, Vec3.m_82512_(pos), 1f, 0.7f);
        BlockPos tv = tvNear(player.m_284548_(), pos);
        // The broadcast only counts for the chain on the TAPE step, before it was done once and
        // outside AFTERMATH; otherwise it plays but afterTape is what moves the chain.
        boolean counts = story.chores == TAPE && !story.broadcastDone && story.phase != StoryPhase.AFTERMATH;
        // tv may be null when no TV is nearby; Broadcast.startTape receives it as is.
        session.county.broadcast = Broadcast.startTape(player, story, session, tv, counts);
        // The "tape" task is completed whenever a broadcast starts, whatever the chore step.
        Tasks.complete(player, story, "tape");
    }

    /** A TV block near the VHS player (±2 horizontally, ±1 vertically). */
    @Nullable
    private static BlockPos tvNear(ServerLevel level, BlockPos vhs) {
        // Scans the 5 by 3 by 5 box around the player, 75 positions, and returns the first TV
        // found.
        for (BlockPos p : BlockPos.m_121940_(vhs.m_7918_(-2, -1, -2), vhs.m_7918_(2, 1, 2))) {
            if (level.m_8055_(p).m_60734_() instanceof TvBlock) {
                // The iterated position is reused between steps, so an immutable copy is returned.
                return p.m_7949_();
            }
        }
        return null;
    }

    /** Called when the tape ends — advance the chain if on the tape step. */
    static void afterTape(ServerPlayer player, PlayerStory story) {
        // Any other step is left alone, so a tape watched outside TAPE does not skip chores.
        if (story.chores == TAPE) {
            next(player, story);
        }
    }

    /** HOMEWORK: opens the homework screen for this player. */
    public static void onHomework(ServerPlayer player, BlockPos pos) {
        PlayerStory story = dayStory(player);
        if (story == null || story.chores != HOMEWORK) {
            return;
        }
        StorySession session = StoryManager.session(player);
        // The screen is only opened while the session is idle, so it cannot overlap another scene.
        if (!session.isIdle()) {
            return;
        }
        session.county.homework = true;
        // The opener's UUID is stored so onHomeworkDone can reject other group members.
        session.county.homeworkBy = player.m_20148_();
        player.m_284548_().m_5594_(null, pos, SoundEvents.f_11713_, SoundSource.BLOCKS, 1f, 1f);
        // Switches the client into homework mode; the later finish sends the NONE state back.
        session.sendStateTo(player, new S2CClientStatePacket(
                ClientMode.HOMEWORK, 0,
                Apparition.NONE, false, true));
    }

    /** The homework screen was finished: close it, schedule the knock and advance the chain. */
    public static void onHomeworkDone(ServerPlayer player, PlayerStory story, StorySession session) {
        if (!session.county.homework) {
            return;
        }
        // Only the player who opened the homework can finish it.
        if (session.county.homeworkBy != null && !session.county.homeworkBy.equals(player.m_20148_())) {
            return;
        }
        session.county.homework = false;
        session.county.homeworkBy = null;
        session.sendStateTo(player, S2CClientStatePacket.NONE);
        // The knock is scheduled whenever the homework screen closes, even if the chore already
        // moved past HOMEWORK.
        session.county.knockIn = KNOCK_DELAY;
        if (story.chores == HOMEWORK) {
            next(player, story);
        }
    }

    /** Knocking at the home's main door, or below and behind the player if there is none. */
    static void knockDownstairs(ServerPlayer player) {
        House home =
                StoryManager.session(player).county.home(player);
        House.DoorInfo door =
                home != null ? home.mainDoor(home.anchor())
                        : null;
        // Without a home or a main door the knock is placed 6 blocks behind the player's
        // horizontal facing and 3 blocks lower.
        Vec3 at = door != null ? door.knockPos()
                : player.m_20182_().m_82549_(Motion.flatLook(player)
                        .m_82490_(-6.0)).m_82520_(0, -3, 0);
        StoryAudio.at(player, StorySound.KNOCK, at, 1f, 1f);
        StoryText.you(player, "you.mulberry_county.who_is_knocking");
    }

    /** Throwing the trash away completes the TRASH chore. */
    public static void onTrashThrownAway(ServerPlayer player) {
        if (!StoryManager.isStoryPlayer(player)) {
            return;
        }
        PlayerStory story = StoryManager.story(player);
        // Outside TRASH the event goes to the general task tracker instead of the chain.
        if (story.chores == TRASH) {
            StoryText.you(player, "you.mulberry_county.trash_done");
            next(player, story);
        } else {
            Tasks.onTrash(player, story);
        }
    }

    /** Feeding an animal its food completes the FEED chore. */
    public static void onAnimalFed(ServerPlayer player, Entity target, ItemStack stack) {
        // The item must be food that this animal accepts; anything else is ignored entirely.
        if (!StoryManager.isStoryPlayer(player) || !(target instanceof Animal animal) || !animal.m_6898_(stack)) {
            return;
        }
        PlayerStory story = StoryManager.story(player);
        // FEED accepts an animal tagged as a farm animal, or any animal while the story is in
        // PHASE_1; other feedings go to the task tracker.
        if (story.chores == FEED
                && (target.m_19880_().contains("mulberry_county.farm_animal")
                || story.phase == StoryPhase.PHASE_1)) {
            StoryText.you(player, "you.mulberry_county.chores_done");
            next(player, story);
        } else {
            Tasks.onFed(player, story);
        }
    }

    /** Is the player's crosshair on the block, within reach? */
    static boolean lookingAt(ServerPlayer player, BlockPos target) {
        Vec3 eye = player.m_146892_();
        // A squared distance above 25 means the block centre is more than 5 blocks from the eyes.
        if (eye.m_82557_(Vec3.m_82512_(target)) > 25.0) {
            return false;
        }
        // Builds the look vector from pitch and yaw and traces 5 blocks along it against block
        // outlines, ignoring fluids.
        Vec3 look = Vec3.m_82498_(player.m_146909_(), player.m_146908_());
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                eye, eye.m_82549_(look.m_82490_(5.0)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, player));
        // Only a block hit at exactly the target position counts, so anything in between blocks
        // the look.
        return hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82425_().equals(target);
    }
}
