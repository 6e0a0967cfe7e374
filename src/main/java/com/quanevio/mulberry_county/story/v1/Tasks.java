/*
 * Runs a per-player (or per-group) chore list stored as string ids in the story's v1 tag, with an
 * index pointing at the current chore. plan and append fill the list, and begin runs the chore's
 * one-time world setup and shows its objective pointer. The pointer comes from target, which is
 * recomputed on every call to show. Completion arrives either from the periodic check or from the
 * event hooks (door lock, block use, placement and breaking, rest). Each of these funnels into
 * complete, which acts only on the current id, advances the index and starts the next chore.
 * COUNT, POS and POS2 are scratch values for the chore in progress: begin zeroes COUNT and
 * complete wipes both positions.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.block.ClawMarksBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryChests;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.county.Objectives;
import com.quanevio.mulberry_county.story.county.Phone;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Story chores: an ordered list of task ids kept in the story's v1 tag. Each chore has an
 * objective pointer, an optional world setup and a completion check; the group members share
 * the pointer and the checks. The ids are the tail of the lang keys
 * {@code objective.mulberry_county.task.<id>} and {@code you.mulberry_county.task.<id>.done}.
 */
public final class Tasks {
    // ---- task ids -- also the objective/message key tails ----
    public static final String MACHINE = "machine";
    /**
     * Each id must match a case in target, setup or check to get a pointer, world changes or
     * automatic detection. An id handled nowhere can only finish through an explicit complete call
     * with that id.
     */
    public static final String MAIL = "mail";
    public static final String FEED = "feed";
    public static final String TRASH = "trash";
    public static final String FIREWOOD = "firewood";
    public static final String FENCE = "fence";
    public static final String CLAWS = "claws";
    public static final String WINDOW = "window";
    public static final String KEYS = "keys";
    public static final String LOCK = "lock";
    public static final String REST = "rest";
    public static final String HAY = "hay";
    public static final String TROUGH = "trough";
    public static final String CANDLES = "candles";
    public static final String SUPPLIES = "supplies";
    public static final String SHELTER = "shelter";
    public static final String BED = "bed";
    public static final String LIGHT = "light";
    public static final String SETUP = "setup";
    public static final String TAPE = "tape";
    public static final String ROADBLOCK = "roadblock";
    public static final String LOGBOOK = "logbook";
    public static final String CAMP = "camp";
    public static final String NOTES = "notes";
    public static final String PEN = "pen";
    public static final String CLOSET = "closet";
    public static final String BOARD_ALL = "board_all";
    public static final String EVACUATE = "evacuate";

    // ---- persisted keys ----
    private static final String LIST = "taskList";
    private static final String INDEX = "taskIdx";
    /**
     * Reset to zero by begin each time a chore starts, so firewood always counts from zero for its
     * own run.
     */
    private static final String COUNT = "taskCount";     // repeatable progress (firewood)
    /**
     * Cleared together with POS2 in complete, so the next chore never inherits a stale position
     * from the previous one.
     */
    private static final String POS = "taskPos";         // detector block (e.g. a chore window)
    private static final String POS2 = "taskPos2";
    /**
     * Written by onDoorLocked with the current night number whether or not the lock chore is
     * current.
     */
    private static final String LOCKED_NIGHT = "lockedNight";
    /**
     * Holds the story day of the last successful rest and defaults to Long.MIN_VALUE, so the first
     * rest of a story is never refused by the once-per-day rule.
     */
    private static final String RESTED_DAY = "restedDay";

    private Tasks() {}

    // =====================================================================
    // Sequence management
    // =====================================================================

    /** Adopts the task list and starts the first one. */
    public static void plan(ServerPlayer lead, PlayerStory story, List<String> ids) {
        // The list is replaced wholesale and the index reset to 0, so any chore in progress is
        // dropped and the first id of the new list starts at once.
        ListTag l = new ListTag();
        for (String id : ids) l.add(StringTag.m_129297_(id));
        story.v1.m_128365_(LIST, l);
        V1.setCounter(story, INDEX, 0);
        begin(lead, story);
    }

    /**
     * Adds a chore to the end of the list. If the list had already finished, the new chore
     * starts at once -- otherwise it is simply next in line.
     */
    public static void append(ServerPlayer lead, PlayerStory story, String id) {
        // The list is read and written back under the same key, so the appended id lands after
        // every id already stored.
        ListTag l = story.v1.m_128437_(LIST, 8);
        // Computed before the add: the list counts as finished when the index has run past its
        // end. Example: list of 3 with index 3 reads as done; after the add, index 3 names the new
        // id, so begin starts it.
        boolean wasDone = current(story).isEmpty();
        l.add(StringTag.m_129297_(id));
        story.v1.m_128365_(LIST, l);
        story.markDirty();
        if (wasDone) begin(lead, story);
    }

    public static String current(PlayerStory story) {
        // The index is never clamped. Once it reaches the list size, the empty string is the "no
        // chore" marker that every caller tests with isEmpty.
        ListTag l = story.v1.m_128437_(LIST, 8);
        int i = V1.counter(story, INDEX);
        return i < l.size() ? l.m_128778_(i) : "";
    }

    public static boolean allDone(PlayerStory story) {
        return current(story).isEmpty();
    }

    public static String objectiveKey(String id) {
        return "objective.mulberry_county.task." + id;
    }

    /** True while the current objective is one of the task objectives. */
    public static boolean isTaskObjective(PlayerStory story) {
        // Matches on the key prefix that objectiveKey builds, so any objective produced by
        // objectiveKey counts, whatever its id.
        return story.objective != null && story.objective.startsWith("objective.mulberry_county.task.");
    }

    private static void begin(ServerPlayer lead, PlayerStory story) {
        String id = current(story);
        // The counter is zeroed even when the list is finished, so a later append also starts from
        // zero.
        V1.setCounter(story, COUNT, 0);
        if (id.isEmpty()) {
            // only ours to wipe -- never stomp a non-task objective
            if (isTaskObjective(story)) Objectives.clear(lead, story);
            return;
        }
        // Setup runs before show, because some targets read positions that setup records (for
        // example POS for the fence, claws and keys chores).
        setup(lead, story, id);
        show(lead, story);
    }

    public static void show(ServerPlayer lead, PlayerStory story) {
        String id = current(story);
        // leave a live non-task objective alone
        if (id.isEmpty() || (story.objective != null && !story.objective.isEmpty()
                && !isTaskObjective(story))) return;
        Objectives.set(lead, story, objectiveKey(id), target(lead, story, id));
    }

    /** Marks a chore complete: say the matching line, step the list, refresh the pointer. */
    public static void complete(ServerPlayer lead, PlayerStory story, String id) {
        // Hooks and checks may fire for a chore that is not current (a door locked during the mail
        // chore, for instance); this guard makes those calls do nothing.
        if (!id.equals(current(story))) return;
        StoryText.you(lead, "you.mulberry_county.task." + id + ".done");
        V1.setCounter(story, INDEX, V1.counter(story, INDEX) + 1);
        // Both recorded positions are wiped before begin, so the next chore's setup writes fresh
        // ones and a chore without setup sees null.
        V1.pos(story, POS, null);
        V1.pos(story, POS2, null);
        if (isTaskObjective(story)) Objectives.clear(lead, story);
        // begin runs before the script hook, so by the time StrandedScript.onTaskDone sees the
        // finished id, current already names the next chore (or is empty).
        begin(lead, story);
        StrandedScript.onTaskDone(lead, story, id);
    }

    // =====================================================================
    // Objective targets (live where possible, recorded position otherwise)
    // =====================================================================

    @Nullable
    public static BlockPos target(ServerPlayer lead, PlayerStory story, String id) {
        // Resolves the farm, the home and the overworld level once per call. Some cases depend on
        // what group members carry, so the pointer can move as items change hands.
        Farm farm = CountyWorld.farm(lead.f_8924_);
        StorySession session = StoryManager.session(lead);
        House home = session.county.home(lead);
        ServerLevel level = lead.f_8924_.m_129783_();
        return switch (id) {
            case MACHINE -> Phone.phoneIn(lead);
            case MAIL -> farm == null ? null : farm.at(13, 1, 31);
            case FEED -> farm == null ? null : BlockPos.m_274446_(farm.paddockCenter());
            // The trash pointer goes to TRASH_CAN_A once anyone in the group carries a trash bag,
            // and to the bag's spot before that.
            case TRASH -> farm == null ? null
                    : anyoneHas(lead, ModItems.TRASH_BAG.get().m_7968_())
                            ? farm.at(Farm.TRASH_CAN_A) : farm.at(Farm.TRASH_BAG);
            // A home with a main door wins over the farm's front door, and null is returned only
            // when neither exists.
            case LOCK -> home != null && home.mainDoor(home.anchor()) != null
                    ? home.mainDoor(home.anchor()).pos()
                    : farm == null ? null : farm.frontDoor();
            case REST -> farm != null ? farm.at(Farm.COUCH_SPOT) :
                    home == null ? null : home.findBed(level);
            // Hay points at the paddock once someone carries the item checked here, otherwise at
            // whatever barnHay finds in stock.
            case HAY -> farm == null ? null
                    : anyoneHas(lead, new ItemStack(Items.f_42129_))
                            ? BlockPos.m_274446_(farm.paddockCenter()) : barnHay(level, farm);
            // Three-step chain: with the first item the pointer is the trough, with the second the
            // barn water, and with neither the barn barrel where emptyTrough may have left one.
            case TROUGH -> farm == null ? null
                    : anyoneHas(lead, new ItemStack(Items.f_42447_)) ? farm.at(Farm.TROUGH)
                    : anyoneHas(lead, new ItemStack(Items.f_42446_)) ? farm.at(Farm.BARN_WATER)
                    : farm.at(Farm.BARN_BARREL);
            case CANDLES -> farm == null ? null : farm.at(Farm.CELLAR_STORES);
            case SUPPLIES -> V1.pos(story, "campChest");
            case SHELTER, BED, LIGHT -> null;   // nothing to point at
            case SETUP -> V1.pos(story, "crate");
            case TAPE -> home == null ? null
                    : Markers.find(level, home, ModBlocks.VHS_PLAYER.get());
            case ROADBLOCK, EVACUATE -> V1.pos(story, "roadblock");
            case LOGBOOK -> V1.pos(story, "logbook");
            case CAMP -> V1.pos(story, "scientist");
            case CLOSET -> null;
            case NOTES -> V1.pos(story, "notes");
            // the position recorded when the chore was set up
            case CLAWS, FENCE, WINDOW, KEYS -> V1.pos(story, POS);
            default -> null;
        };
    }

    // =====================================================================
    // Setup -- once per chore (idempotent guards)
    // =====================================================================

    private static void setup(ServerPlayer lead, PlayerStory story, String id) {
        // Runs once per chore start via begin. Each case leaves existing blocks alone where it
        // can, so running the same chore again does not stack changes.
        Farm farm = CountyWorld.farm(lead.f_8924_);
        ServerLevel level = lead.f_8924_.m_129783_();
        switch (id) {
            case MAIL -> {
                // the mailbox barrel gets the night's letter
                if (farm != null && level.m_7702_(farm.at(13, 1, 31)) instanceof BarrelBlockEntity box) {
                    // Slot 0 of the mailbox barrel is overwritten with the letter for the current
                    // night, replacing whatever was there; target and setup use the same farm
                    // coordinate.
                    box.m_6836_(0, Letters.letter(Rules.night(lead.f_8924_)));
                    box.m_6596_();
                }
            }
            case TRASH -> {
                // The bag is placed only if its spot is air, so a bag already there (or something
                // else built on the spot) is never replaced.
                if (farm != null && level.m_8055_(farm.at(Farm.TRASH_BAG)).m_60795_()) {
                    level.m_7731_(farm.at(Farm.TRASH_BAG), ModBlocks.TRASH_BAG.get().m_49966_(), 3);
                }
            }
            case FENCE -> breakFence(level, story, farm);
            case CLAWS -> scratchHouse(level, story, farm, lead);
            case KEYS -> dropKeys(level, story, lead);
            case WINDOW -> {
                // the broken-in window, or else the last smashed one
                BlockPos broke = story.breakInWindow != null ? story.breakInWindow
                        : V1.pos(story, "lastSmash");
                V1.pos(story, POS, broke);              // null -> the check completes at once
            }
            case HAY -> {
                // Restocks the barn hay spot only when it is empty, so target's hay pointer always
                // has at least that spot to fall back on.
                if (farm != null && level.m_8055_(farm.at(Farm.BARN_HAY)).m_60795_()) {
                    level.m_7731_(farm.at(Farm.BARN_HAY), Blocks.f_50335_.m_49966_(), 3); // hay bale
                }
                hint(lead, id);
            }
            case TROUGH -> {
                if (farm != null) emptyTrough(level, farm, lead);
                hint(lead, id);
            }
            case CANDLES -> {
                if (farm != null) stockCandles(level, farm);
            }
            default -> { }
        }
    }

    /** Gives the chore's hint line a few seconds after the chore starts. */
    private static void hint(ServerPlayer lead, String id) {
        // The hint is queued on the session's event list with a delay of 70, so it follows the
        // chore's objective instead of arriving with it.
        StoryManager.session(lead).events.later(70, () -> StoryText.you(lead, "you.mulberry_county.task." + id + ".hint"));
    }

    // =====================================================================
    // Detection
    // =====================================================================

    /** Periodic completion check for the current chore. */
    public static void check(ServerPlayer lead, PlayerStory story, StorySession session) {
        // Only the current chore is tested, and chores finished through hooks have no case here.
        String id = current(story);
        if (id.isEmpty()) return;
        // Refreshing the pointer on every check lets target-based pointers (trash, hay, trough,
        // keys) follow items as they are picked up or moved.
        show(lead, story);   // keep the pointer honest as chests get emptied and items move
        ServerLevel level = lead.f_8924_.m_129783_();
        House home = session.county.home(lead);
        switch (id) {
            case MAIL -> { if (anyoneHasLetter(lead)) complete(lead, story, id); }
            case FENCE -> {
                // A fence gap counts as repaired when both recorded cells carry the tested tag
                // again. A null cell counts as fixed, so a fence that breakFence could not break
                // completes at once.
                BlockPos a = V1.pos(story, POS), b = V1.pos(story, POS2);
                if ((a == null || level.m_8055_(a).m_204336_(BlockTags.f_13039_))
                        && (b == null || level.m_8055_(b).m_204336_(BlockTags.f_13039_))) {
                    complete(lead, story, id);
                }
            }
            // Either test finishes the chore: the live counter kept by onBroken reaching zero, or
            // a scan showing no marks left around the recorded centre, which also covers marks
            // removed without being broken by a player.
            case CLAWS -> { if (V1.counter(story, "clawsLeft") <= 0 || clawsGone(level, story)) complete(lead, story, id); }
            case WINDOW -> {
                BlockPos w = V1.pos(story, POS);
                if (w == null || boarded(level, w)) complete(lead, story, id);
            }
            case KEYS -> {
                if (anyoneHas(lead, ModItems.KEYS.get().m_7968_())) complete(lead, story, id);
                else { BlockPos k = keysOnFloor(level, story); if (k != null) V1.pos(story, POS, k); }
            }
            case TROUGH -> {
                Farm farm = CountyWorld.farm(lead.f_8924_);
                // The chore completes once the trough holds the full water cauldron state, or at
                // once if there is no farm.
                if (farm == null || level.m_8055_(farm.at(Farm.TROUGH)).m_60713_(Blocks.f_152476_)) {
                    complete(lead, story, id);   // filled with WATER
                }
            }
            case CANDLES -> {
                if (anyoneHas(lead, new ItemStack(Items.f_151065_))) complete(lead, story, id);
            }
            case SUPPLIES -> {
                BlockPos chest = V1.pos(story, "campChest");
                // The chore is done if the camp chest was never recorded, holds no non-empty
                // stack, or anyone already carries a flashlight.
                if (chest == null || StoryChests.count(level, chest, s -> !s.m_41619_()) == 0
                        || anyoneHas(lead, ModItems.FLASHLIGHT.get().m_7968_())) {
                    complete(lead, story, id);
                }
            }
            case SHELTER -> { if (home != null && home.hasRealDoor()) complete(lead, story, id); }
            case BED -> { if (home != null && home.findBed(level) != null) complete(lead, story, id); }
            case LIGHT -> { if (home != null && hasLight(level, home)) complete(lead, story, id); }
            case SETUP -> {
                if (home != null && Markers.find(level, home, ModBlocks.PHONE.get()) != null
                        && Markers.find(level, home, ModBlocks.CRT_TV.get()) != null
                        && Markers.find(level, home, ModBlocks.VHS_PLAYER.get()) != null) {
                    complete(lead, story, id);
                }
            }
            case TAPE -> { if (story.tapeWatched) complete(lead, story, id); }
            case ROADBLOCK, CAMP -> {
                // The two chores share one body and differ only in the recorded key they read.
                // Within 7 blocks of that spot, any entity from Scenes.here finishes the chore,
                // and a missing spot finishes it at once.
                BlockPos at = V1.pos(story, id.equals(ROADBLOCK) ? "roadblock" : "scientist");
                if (at == null || Scenes.here(lead).stream().anyMatch(m ->
                        m.m_20183_().m_123314_(at, 7.0))) complete(lead, story, id);
            }
            case EVACUATE -> {
                BlockPos at = V1.pos(story, "roadblock");
                // Same test as roadblock but with a tighter radius of 6 around the recorded
                // roadblock.
                if (at == null || Scenes.here(lead).stream().anyMatch(m ->
                        m.m_20183_().m_123314_(at, 6.0))) complete(lead, story, id);
            }
            case PEN -> { if (home != null && animalsNear(level, home) >= 2) complete(lead, story, id); }
            case CLOSET -> {
                if (home != null && Markers.find(level, home, ModBlocks.CLOSET.get()) != null) {
                    complete(lead, story, id);
                }
            }
            case BOARD_ALL -> {
                // The allowance is a third of the window count, rounded down. Example: 9 windows
                // allow 3 unboarded and 2 windows allow none; a house with no windows passes at
                // once.
                if (home != null
                        && unboardedWindows(level, home) <= Math.max(0, home.windows().size() / 3)) {
                    complete(lead, story, id);     // two-thirds boarded is enough
                }
            }
            default -> { }
        }
    }

    // =====================================================================
    // Event hooks
    // =====================================================================

    public static void onMachineHeard(ServerPlayer player, PlayerStory story) {
        // Like the other one-line hooks below, this does nothing unless its chore is current,
        // because complete checks the id.
        complete(player, story, MACHINE);
    }

    public static void onTrash(ServerPlayer player, PlayerStory story) {
        complete(player, story, TRASH);
    }

    public static void onFed(ServerPlayer player, PlayerStory story) {
        complete(player, story, FEED);
    }

    /** Records the night the door was locked and completes the lock chore. */
    public static void onDoorLocked(ServerPlayer player, net.minecraft.core.BlockPos pos) {
        // The lock night is recorded before complete, so it is stored even when LOCK is not the
        // current chore.
        if (!StoryManager.isStoryPlayer(player)) return;
        PlayerStory story = StoryManager.story(player);
        V1.setCounter(story, LOCKED_NIGHT, Rules.night(player.f_8924_));
        complete(player, story, LOCK);
    }

    /**
     * Right-click events, story-side. The couch by day -> rest chore. The two lecterns -> the
     * logbook and the notes. Returns true only when resting took the click.
     */
    public static boolean onUse(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!StoryManager.isStoryPlayer(player)) return false;
        PlayerStory story = StoryManager.story(player);
        // The couch hands off to tryRest only by day and only during the rest chore; at any other
        // time the click falls through and returns false.
        if (state.m_60713_(ModBlocks.COUCH.get()) && player.m_9236_().m_46461_()
                && REST.equals(current(story))) {
            return tryRest(player, story, StoryManager.session(player));
        }
        if (state.m_60713_(Blocks.f_50624_)) { // lectern -- the two readables
            // Both readables are looked up by recorded position, so a lectern counts only if it
            // sits exactly on the stored logbook or notes spot.
            BlockPos log = V1.pos(story, LOGBOOK);
            BlockPos notes = V1.pos(story, NOTES);
            if (log != null && pos.equals(log)) StrandedScript.onRead(player, story, LOGBOOK);
            else if (notes != null && pos.equals(notes)) StrandedScript.onRead(player, story, NOTES);
        }
        return false;
    }

    /** Block placement -- hay placed in the paddock completes the hay chore. */
    public static void onPlaced(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!StoryManager.isStoryPlayer(player) || !WorldUtil.inOverworld(player)) return;
        // The script sees every story placement in the overworld before the hay chore is tested.
        StrandedScript.onPlaced(player, pos, state);
        // the paddock chore: a hay bale placed inside the paddock
        PlayerStory story = StoryManager.story(player);
        Farm farm = CountyWorld.farm(player.f_8924_);
        if (HAY.equals(current(story)) && state.m_60713_(Blocks.f_50335_) && farm != null
                && farm.paddock().m_82400_(0.5).m_82390_(Vec3.m_82512_(pos))) {
            complete(player, story, HAY);
        }
    }

    /** Block breaking -- counts logs for firewood and claw marks cleared. */
    public static void onBroken(ServerPlayer player, BlockPos pos, BlockState state) {
        if (!StoryManager.isStoryPlayer(player) || !WorldUtil.inOverworld(player)) return;
        PlayerStory story = StoryManager.story(player);
        if (FIREWOOD.equals(current(story)) && state.m_204336_(BlockTags.f_13106_)) {
            // One per log broken while firewood is current; COUNT was zeroed by begin, so the
            // fifth log finishes the chore (1/5 ... 5/5 shown on the action bar).
            int n = V1.counter(story, COUNT) + 1;
            V1.setCounter(story, COUNT, n);
            player.m_5661_(Component.m_237110_("message.mulberry_county.firewood", n, 5), true);
            if (n >= 5) complete(player, story, FIREWOOD);
        }
        // the scratch instances cleared one by one -- live count for the detector
        if (CLAWS.equals(current(story)) && state.m_60713_(ModBlocks.CLAW_MARKS.get())) {
            // Clamped at zero so extra breaks cannot drive the counter negative; reaching zero
            // lets check complete the claws chore.
            V1.setCounter(story, "clawsLeft", Math.max(0, V1.counter(story, "clawsLeft") - 1));
        }
    }

    /** Resting during the day skips ahead to evening, once per day. */
    public static boolean tryRest(ServerPlayer player, PlayerStory story, StorySession session) {
        if (!StoryManager.isStoryPlayer(player) || !Rules.hasStory(player.f_8924_)
                || !session.isIdle()) return false;
        String now = current(story);
        // Resting is refused while a different chore is current or a non-task objective is live.
        // An empty list with no outside objective still allows resting.
        if ((!now.isEmpty() && !now.equals(REST))
                || (story.objective != null && !story.objective.isEmpty()
                    && !isTaskObjective(story))) {
            if (Rules.hasStory(player.f_8924_)) {
                StoryText.you(player, "you.mulberry_county.cant_rest_yet");
            }
            return false;
        }
        ServerLevel level = player.f_8924_.m_129783_();
        long t = level.m_46468_();
        int tod = StoryTime.timeOfDay(t);
        long day = StoryTime.day(t);
        // Refused once the time of day reaches 10500 or if this story already rested on the same
        // day. Only after passing both is the day recorded.
        if (tod >= 10500 || V1.getLong(story, RESTED_DAY, Long.MIN_VALUE) == day) return false;
        V1.setLong(story, RESTED_DAY, day);
        // Time jumps to 11000 within the same day, so the skip always moves forward from any
        // allowed time below 10500.
        level.m_8615_(day * StoryTime.DAY + 11000L);   // skip to evening
        for (ServerPlayer m : StoryGroups.members(player)) {
            m.m_5661_(Component.m_237115_("message.mulberry_county.rested"), true);
        }
        // complete acts only if REST is current, so resting with an empty list skips time without
        // advancing anything.
        complete(player, story, REST);
        StoryText.you(player, "you.mulberry_county.rested");
        return true;
    }

    // =====================================================================
    // Helpers
    // =====================================================================

    private static boolean anyoneHas(ServerPlayer lead, ItemStack stack) {
        for (ServerPlayer m : StoryGroups.members(lead)) {
            // The lead's own inventory is searched only if StoryGroups.members includes the lead.
            if (m.m_150109_().m_36063_(stack)) return true;
        }
        return false;
    }

    private static boolean anyoneHasLetter(ServerPlayer lead) {
        for (ServerPlayer m : StoryGroups.members(lead)) {
            var inv = m.m_150109_();
            // Only the inventory's f_35974_ stack list is scanned, so a letter in any other slot
            // list does not finish the mail chore.
            for (ItemStack s : inv.f_35974_) if (Letters.isLetter(s)) return true;
        }
        return false;
    }

    /** Removes the first pair of adjacent fence blocks along the x = 45 line. */
    private static void breakFence(ServerLevel level, PlayerStory story, @Nullable Farm farm) {
        if (farm == null) return;
        // Walks z from -4 to 9 and tests each cell with the next one, so the last pair tried is z
        // 9 and 10. Only the first pair found is removed.
        int x = Farm.PADDOCK_X1;
        for (int z = -4; z <= 9; z++) {
            BlockPos a = farm.at(x, 0, z), b = farm.at(x, 0, z + 1);
            if (level.m_8055_(a).m_204336_(BlockTags.f_13039_)
                    && level.m_8055_(b).m_204336_(BlockTags.f_13039_)) {
                level.m_7731_(a, Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(b, Blocks.f_50016_.m_49966_(), 3);
                // Both cells are recorded for check; if no pair is found, POS and POS2 stay null
                // and the fence chore completes on the next check.
                V1.pos(story, POS, a);
                V1.pos(story, POS2, b);
                return;
            }
        }
    }

    /** Places claw marks along the farmhouse's south wall, one block off the wall. */
    private static void scratchHouse(ServerLevel level, PlayerStory story, @Nullable Farm farm,
                                     ServerPlayer lead) {
        if (farm == null) return;
        int made = 0;
        BlockPos first = null;
        for (int x : new int[] {3, 6, 14, 16}) {
            BlockPos wall = farm.at(x, 2, Farm.HOUSE_Z);    // south wall
            // Each mark goes on the cell beside the wall and faces south; it is placed only where
            // that cell is air and the state can survive there.
            BlockPos at = wall.m_122019_();
            BlockState mark = ModBlocks.CLAW_MARKS.get().m_49966_()
                    .m_61124_(ClawMarksBlock.FACING, Direction.SOUTH);
            if (level.m_8055_(at).m_60795_() && mark.m_60710_(level, at)) {
                level.m_7731_(at, mark, 3);
                made++;
                if (first == null) first = at;
            }
        }
        // The counter holds the number of marks actually placed, so if none fit, check finishes
        // the chore right away.
        V1.setCounter(story, "clawsLeft", made);
        V1.pos(story, POS, first);                 // roughly where to start looking
        V1.pos(story, "clawsAt", farm.at(10, 2, 15)); // the centre of the marks, for gone-checks
    }

    /** Every mark in the cluster gone -> the chore is done. */
    private static boolean clawsGone(ServerLevel level, PlayerStory story) {
        BlockPos c = V1.pos(story, "clawsAt");
        if (c == null) return true;
        // Scans x -9..9, y -1..2, z -1..1 around the recorded centre, 19 by 4 by 3 = 228 cells.
        // Any mark left inside keeps the chore open, and a missing centre counts as gone.
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-9, -1, -1), c.m_7918_(9, 2, 1))) {
            if (level.m_8055_(p).m_60713_(ModBlocks.CLAW_MARKS.get())) return false;
        }
        return true;
    }

    /** The keys on the floor somewhere inside the home. */
    private static void dropKeys(ServerLevel level, PlayerStory story, ServerPlayer lead) {
        StorySession session = StoryManager.session(lead);
        House home = session.county.home(lead);
        if (home == null) return;
        // The box is widened by one on each maximum because the house bounds are inclusive block
        // coordinates.
        List<ItemEntity> lying = level.m_6443_(ItemEntity.class, new AABB(
                        home.minX(), home.minY(), home.minZ(),
                        home.maxX() + 1, home.maxY() + 1, home.maxZ() + 1),
                e -> e.m_32055_().m_150930_(ModItems.KEYS.get()));
        if (!lying.isEmpty()) {
            // Keys already lying in the house are reused instead of dropping a second set.
            V1.pos(story, POS, lying.get(0).m_20183_());
            return;
        }
        // otherwise drop them on a random free cell with a solid floor under it
        List<BlockPos> spots = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = home.minX(); x <= home.maxX(); x++) {
            for (int y = home.minY(); y <= home.maxY(); y++) {
                for (int z = home.minZ(); z <= home.maxZ(); z++) {
                    p.m_122178_(x, y, z);
                    // A cell qualifies if the house contains it, it is air, and the block below
                    // has a sturdy top face, so the keys rest on a floor instead of falling.
                    if (home.contains(p) && level.m_8055_(p).m_60795_()
                            && level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)) {
                        spots.add(p.m_7949_());
                    }
                }
            }
        }
        // No free floor cell means no keys are spawned and POS stays null, so the keys pointer
        // stays empty until keys turn up in someone's inventory.
        if (spots.isEmpty()) return;
        BlockPos spot = spots.get(lead.m_217043_().m_188503_(spots.size()));
        // Spawned at the cell centre, slightly above the floor, with zero velocity, so the keys
        // stay on the recorded spot.
        ItemEntity keys = new ItemEntity(level, spot.m_123341_() + 0.5, spot.m_123342_() + 0.1,
                spot.m_123343_() + 0.5, ModItems.KEYS.get().m_7968_());
        keys.m_149678_();
        keys.m_20334_(0, 0, 0);
        level.m_7967_(keys);
        V1.pos(story, POS, spot);
    }

    /** Where the dropped keys lie near the recorded spot; null if unknown or not found. */
    @Nullable
    private static BlockPos keysOnFloor(ServerLevel level, PlayerStory story) {
        BlockPos at = V1.pos(story, POS);
        if (at == null) return null;
        // Searches 24 blocks around the last known spot and returns the first match, which check
        // then stores as the new POS.
        List<ItemEntity> items = level.m_6443_(ItemEntity.class, new AABB(at).m_82400_(24),
                e -> e.m_32055_().m_150930_(ModItems.KEYS.get()));
        return items.isEmpty() ? null : items.get(0).m_20183_();
    }

    /** Where to find hay: the barn hay spot if stocked, else the first stocked stall. */
    private static BlockPos barnHay(ServerLevel level, Farm farm) {
        // Falls back to BARN_HAY even when no hay is found anywhere, so the pointer is never null
        // while a farm exists.
        if (level.m_8055_(farm.at(Farm.BARN_HAY)).m_60713_(Blocks.f_50335_)) return farm.at(Farm.BARN_HAY);
        for (BlockPos rel : Farm.STALL_HAY) {
            if (level.m_8055_(farm.at(rel)).m_60713_(Blocks.f_50335_)) return farm.at(rel);
        }
        return farm.at(Farm.BARN_HAY);
    }

    /**
     * Empties the trough, fills the barn's water cauldron and, if nobody carries a bucket,
     * leaves one in the barn barrel.
     */
    private static void emptyTrough(ServerLevel level, Farm farm, ServerPlayer lead) {
        BlockPos trough = farm.at(Farm.TROUGH);
        BlockState now = level.m_8055_(trough);
        // Only air or an existing cauldron of any kind is reset to an empty cauldron; another
        // block on the trough spot is left in place.
        if (now.m_60795_() || now.m_60734_() instanceof AbstractCauldronBlock) {
            level.m_7731_(trough, Blocks.f_50256_.m_49966_(), 3); // empty cauldron
        }
        BlockPos water = farm.at(Farm.BARN_WATER);
        BlockState barnWater = level.m_8055_(water);
        // The barn cauldron is forced to level 3 whenever it is air or any cauldron, giving the
        // player a full source to draw from.
        if (barnWater.m_60795_() || barnWater.m_60734_() instanceof AbstractCauldronBlock) {
            level.m_7731_(water, Blocks.f_152476_.m_49966_() // full water cauldron
                    .m_61124_(LayeredCauldronBlock.f_153514_, 3), 3);
        }
        // The barrel gets an item only when nobody in the group carries either of the two items;
        // putIn then adds it only if the barrel lacks that item.
        if (!anyoneHas(lead, new ItemStack(Items.f_42446_)) && !anyoneHas(lead, new ItemStack(Items.f_42447_))) {
            if (level.m_7702_(farm.at(Farm.BARN_BARREL)) instanceof BarrelBlockEntity barrel) {
                putIn(barrel, new ItemStack(Items.f_42446_));
            }
        }
    }

    /** Puts four candles in the cellar chest unless it already holds some. */
    private static void stockCandles(ServerLevel level, Farm farm) {
        // Does nothing unless a chest block entity sits at the cellar stores spot.
        if (level.m_7702_(farm.at(Farm.CELLAR_STORES)) instanceof ChestBlockEntity chest) {
            putIn(chest, new ItemStack(Items.f_151065_, 4));
        }
    }

    private static void putIn(Container box, ItemStack stack) {
        // Any slot already holding the same item, even partly, cancels the insert. Otherwise the
        // stack goes into the first empty slot, and a full container gets nothing.
        int free = -1;
        for (int i = 0; i < box.m_6643_(); i++) {
            ItemStack s = box.m_8020_(i);
            if (s.m_150930_(stack.m_41720_())) return;          // already there -- done with it
            if (s.m_41619_() && free < 0) free = i;
        }
        if (free >= 0) {
            box.m_6836_(free, stack);
            box.m_6596_();
        }
    }

    /** A window is boarded when a solid block other than glass or glass shards fills it. */
    public static boolean boarded(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // Air, glass and glass shards never count, so a smashed or reglazed window stays
        // unboarded; the last state test must also pass.
        return !s.m_60795_() && !WorldUtil.isGlass(s)
                && !s.m_60713_(ModBlocks.GLASS_SHARDS.get()) && s.m_60838_(level, pos);
    }

    public static int unboardedWindows(ServerLevel level, House home) {
        int n = 0;
        // Only the window positions in home.windows() are counted, not the blocks around them.
        for (BlockPos w : home.windows().keySet()) if (!boarded(level, w)) n++;
        return n;
    }

    /** Any bright light source (not a bed, not a fluid) in or just around the house. */
    private static boolean hasLight(ServerLevel level, House home) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The house box is grown by one block on every side, so lamps hung just outside the walls
        // count.
        for (int x = home.minX() - 1; x <= home.maxX() + 1; x++) {
            for (int y = home.minY() - 1; y <= home.maxY() + 1; y++) {
                for (int z = home.minZ() - 1; z <= home.maxZ() + 1; z++) {
                    p.m_122178_(x, y, z);
                    BlockState s = level.m_8055_(p);
                    // Needs an emission of at least 10, excludes beds and requires an empty fluid
                    // state, so lava or a lit waterlogged block does not count.
                    if (s.getLightEmission(level, p) >= 10 && !(s.m_60734_() instanceof BedBlock)
                            && s.m_60819_().m_76178_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Living animals around the house anchor -- the pen chore's count check. */
    private static int animalsNear(ServerLevel level, House home) {
        // The box spans 20 blocks horizontally and 6 vertically around the anchor, and only living
        // animals are counted; check needs at least 2.
        return level.m_6443_(Animal.class, new AABB(home.anchor())
                .m_82377_(20, 6, 20), LivingEntity::m_6084_).size();
    }

    /** True when the world runs in Mulberry County mode. */
    public static boolean choresWorld(ServerPlayer player) {
        // Compares the world's rules mode against MULBERRY_COUNTY only; nothing in this class
        // calls it.
        return Rules.mode(player.f_8924_) == CountyMode.MULBERRY_COUNTY;
    }
}
