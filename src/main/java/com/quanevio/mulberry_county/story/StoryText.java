/*
 * Holds translation keys for story lines and sends one of them to a single player as an
 * S2CStoryTextPacket through ModNetwork. Each helper picks a TextStyle and an on-screen time in
 * ticks. narrate uses NARRATION for 110 ticks by default, ominous uses OMINOUS for 70, you uses
 * YOU for a fixed 100, and title sends OMINOUS together with one extra argument. Callers pass one
 * of the constants below as the key, and the string goes into the packet unchanged.
 */
package com.quanevio.mulberry_county.story;

import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CStoryTextPacket;
import com.quanevio.mulberry_county.network.TextStyle;

import net.minecraft.server.level.ServerPlayer;

/** Story text keys. NARRATION = title card, OMINOUS = smaller text, YOU = voice line. */
public final class StoryText {

    // Narration
    public static final String PLANKS = "story.mulberry_county.planks";
    /**
     * Long keys are wrapped only for line length; the value is still one unbroken string.
     */
    public static final String CANNOT_SLEEP =
            "story.mulberry_county.cannot_sleep";
    public static final String DELETE_THIS_MOD =
            "story.mulberry_county.delete_this_mod";
    public static final String NOT_SUPPOSED =
            "story.mulberry_county.not_supposed";
    public static final String KEEP_BOOK =
            "story.mulberry_county.keep_book";
    public static final String DONT_WANNA_SLEEP =
            "story.mulberry_county.dont_wanna_sleep";
    public static final String MAZE_SEEKING =
            "story.mulberry_county.maze_seeking";
    public static final String NIGHTMARE = "story.mulberry_county.nightmare";

    // Voice lines
    public static final String SNACK = "you.mulberry_county.snack";
    public static final String DAY_DONE = "you.mulberry_county.day_done";
    public static final String WOKE_ON_COUCH = "you.mulberry_county.woke_on_couch";
    public static final String CHORE_TRASH_DONE = "you.mulberry_county.trash_done";
    public static final String CHORES_DONE = "you.mulberry_county.chores_done";
    public static final String CURFEW_AFTER_BROADCAST = "you.mulberry_county.curfew";
    public static final String PAST_CURFEW = "you.mulberry_county.past_curfew";
    public static final String POWER_OUT = "you.mulberry_county.power_out";
    public static final String POWER_BACK = "you.mulberry_county.power_back";
    public static final String WHAT_WAS_THAT = "you.mulberry_county.what_was_that";
    public static final String WINDOW_SMASHED = "you.mulberry_county.window_smashed";
    public static final String THE_HORSES = "you.mulberry_county.the_horses";
    public static final String THE_ANIMALS = "you.mulberry_county.the_animals";
    public static final String KILLED_THE_HORSES = "you.mulberry_county.killed_the_horses";
    public static final String KILLED_THE_ANIMALS = "you.mulberry_county.killed_the_animals";
    public static final String SOMEONE_WAS_IN = "you.mulberry_county.someone_was_in";
    public static final String SOMEONE_INSIDE = "you.mulberry_county.someone_inside";
    public static final String ITS_GONE = "you.mulberry_county.its_gone";
    public static final String GET_OUT = "you.mulberry_county.get_out";
    public static final String WHO_IS_THAT = "you.mulberry_county.who_is_that";
    public static final String CANT_SLEEP_TONIGHT = "you.mulberry_county.cant_sleep_tonight";
    public static final String CLOSET_TAKEN = "you.mulberry_county.closet_taken";
    public static final String CLOSET_NOT_NOW = "you.mulberry_county.closet_not_now";
    public static final String CANT_REMEMBER = "you.mulberry_county.cant_remember";
    public static final String ATE = "you.mulberry_county.ate";
    public static final String NOT_HUNGRY = "you.mulberry_county.not_hungry";
    public static final String MESSAGE_HEARD = "you.mulberry_county.message_heard";
    public static final String LIST_FOUND = "you.mulberry_county.list_found";
    public static final String PAPERS_GOT = "you.mulberry_county.papers_got";
    public static final String TAPE_FOUND = "you.mulberry_county.tape_found";
    public static final String NEED_THE_TAPE = "you.mulberry_county.need_the_tape";
    public static final String WHO_IS_KNOCKING =
            "you.mulberry_county.who_is_knocking";

    public static final String AFTER_BENSON =
            "you.mulberry_county.after_benson";
    public static final String AFTER_CREEPY_CALL = "you.mulberry_county.after_creepy_call";
    public static final String NO_ONE_THERE = "you.mulberry_county.no_one_there";
    public static final String RADIO_STATIC = "you.mulberry_county.radio_static";
    public static final String GLASS_CLEANED = "you.mulberry_county.glass_cleaned";
    public static final String DOOR_BY_ITSELF =
            "you.mulberry_county.door_by_itself";
    public static final String SOMETHING_STOOD_THERE =
            "you.mulberry_county.something_stood_there";
    public static final String JUST_A_DREAM = "you.mulberry_county.just_a_dream";
    public static final String WHAT_WAS_THAT_SCREEN =
            "you.mulberry_county.what_was_that_screen";
    public static final String IT_PASSED = "you.mulberry_county.it_passed";
    public static final String DONT_OPEN_THE_DOOR =
            "story.mulberry_county.dont_open_the_door";

    /**
     * Only static members exist, so instantiation is blocked.
     */
    private StoryText() {
    }

    /**
     * 110 ticks is 5.5 seconds at 20 ticks per second. The three-argument overload lets callers
     * override this.
     */
    public static void narrate(ServerPlayer player, String key) {
        ModNetwork.sendTo(player, new S2CStoryTextPacket(key, TextStyle.NARRATION, 110));
    }

    /**
     * Delegates with 70 ticks, or 3.5 seconds, the shortest default of the helpers here.
     */
    public static void ominous(ServerPlayer player, String key) {
        ominous(player, key, 70);
    }

    public static void ominous(ServerPlayer player, String key, int durationTicks) {
        // The same style as title but without an argument. The caller owns the duration and may
        // pass any tick count.
        ModNetwork.sendTo(player, new S2CStoryTextPacket(key, TextStyle.OMINOUS, durationTicks));
    }

    public static void you(ServerPlayer player, String key) {
        // Voice lines have no duration overload: each one stays 100 ticks, or 5 seconds.
        ModNetwork.sendTo(player, new S2CStoryTextPacket(key, TextStyle.YOU, 100));
    }

    /** Ominous line with an argument inserted. */
    public static void title(ServerPlayer player, String key, String arg, int durationTicks) {
        // The extra arg uses the packet's four-argument constructor. There is no separate title
        // style; it reuses OMINOUS.
        ModNetwork.sendTo(player, new S2CStoryTextPacket(key, TextStyle.OMINOUS, durationTicks, arg));
    }

    /** Narration with a custom on-screen duration (default 110 ticks). */
    public static void narrate(ServerPlayer player, String key, int durationTicks) {
        // Sends the same packet as the two-argument narrate, which differs only in fixing
        // durationTicks at 110.
        ModNetwork.sendTo(player, new S2CStoryTextPacket(key, TextStyle.NARRATION, durationTicks));
    }
}
