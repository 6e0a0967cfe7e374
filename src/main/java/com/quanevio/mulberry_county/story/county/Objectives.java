/*
 * Tracks the player's current story objective as a translation key stored in PlayerStory and
 * pushes it to the client. set stores the key, marking the story dirty only on a real change,
 * updates the stored target position, and always resends the objective packet and refreshes
 * markers; resend replays the stored state, and clear sets the empty key.
 */
package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CObjectivePacket;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.v1.Markers;
import com.quanevio.mulberry_county.story.v1.V1;
import com.quanevio.mulberry_county.world.settings.Rules;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class Objectives {

    /**
     * Each constant is a translation key; the client receives one of these or the empty string.
     */
    public static final String TAKE_OUT_TRASH = "objective.mulberry_county.take_out_trash";
    public static final String FEED_ANIMALS = "objective.mulberry_county.feed_animals";
    public static final String GET_INSIDE = "objective.mulberry_county.get_inside";
    public static final String INVESTIGATE = "objective.mulberry_county.investigate";
    public static final String FIND_HORSES = "objective.mulberry_county.find_horses";
    public static final String FIND_ANIMALS = "objective.mulberry_county.find_animals";
    public static final String GO_HOME = "objective.mulberry_county.go_home";
    public static final String HIDE_IN_CLOSET = "objective.mulberry_county.hide_in_closet";
    public static final String HIDE = "objective.mulberry_county.hide";
    public static final String EAT_SOMETHING = "objective.mulberry_county.eat_something";
    public static final String CHECK_MESSAGES = "objective.mulberry_county.check_messages";
    public static final String FIND_LIST = "objective.mulberry_county.find_list";
    public static final String GET_PAPERS = "objective.mulberry_county.get_papers";
    public static final String PAPERS_TO_TABLE = "objective.mulberry_county.papers_to_table";
    public static final String WATCH_TAPE = "objective.mulberry_county.watch_tape";
    public static final String DO_HOMEWORK = "objective.mulberry_county.do_homework";
    public static final String GET_SNACK = "objective.mulberry_county.get_snack";
    public static final String ANSWER_PHONE = "objective.mulberry_county.answer_phone";
    public static final String CLEAN_GLASS = "objective.mulberry_county.clean_glass";

    private Objectives() {
    }

    public static void set(ServerPlayer player, PlayerStory story, String key) {
        set(player, story, key, null);
    }

    public static void set(ServerPlayer player, PlayerStory story, String key, @Nullable BlockPos target) {
        // An equal key is not re-saved, but the packet and marker refresh below still run.
        boolean changed = !key.equals(story.objective);
        if (changed) {
            story.objective = key;
            story.markDirty();
        }
        // A new objective given no target stores null; an unchanged objective keeps its target
        // unless a new one is passed.
        if (target != null || changed) {
            V1.pos(story, "objTarget", target);
        }
        ModNetwork.sendTo(player, new S2CObjectivePacket(shown(player, key)));
        Markers.refresh(player, story);
    }

    public static void clear(ServerPlayer player, PlayerStory story) {
        set(player, story, "");
    }

    public static boolean is(PlayerStory story, String key) {
        return key.equals(story.objective);
    }

    public static void resend(ServerPlayer player, PlayerStory story) {
        // A null stored objective is sent as the empty string.
        ModNetwork.sendTo(player, new S2CObjectivePacket(shown(player, story.objective == null ? "" : story.objective)));
        Markers.resend(player);
    }

    private static String shown(ServerPlayer player, String key) {
        // In normal mode the client gets the empty string, hiding the objective while the stored
        // key stays set.
        return Rules.isNormalMode(player.f_8924_) ? "" : key;
    }
}
