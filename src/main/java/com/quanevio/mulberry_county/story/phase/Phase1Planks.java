package com.quanevio.mulberry_county.story.phase;

import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryChests;
import com.quanevio.mulberry_county.story.StoryItems;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.county.DayOne;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.Rules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

/**
 * Phase 1: the intro chest of planks. Once planks are taken out of it, play
 * hands over to {@link Phase2Screams}.
 *
 * <p>When a farm exists the day-one flow ({@link DayOne}) runs instead, and on
 * a stranded start this phase does nothing unless the
 * {@code mulberry_county.legacy_start} system property is set.</p>
 */
public final class Phase1Planks {

    /** Ticks online before the intro chest may be placed. */
    private static final int CHEST_DELAY_TICKS = 50;

    private Phase1Planks() {
    }

    /** Phase 1 tick: intro chest placement, then the plank watch. */
    public static void tick(ServerPlayer player, PlayerStory story, StorySession session) {
        if (!WorldUtil.inOverworld(player)) {
            return;
        }
        // With a farm, the day-one flow takes over.
        Farm farm = CountyWorld.farm(player.f_8924_);
        if (farm != null) {
            DayOne.tick(player, story, session, farm);
            return;
        }
        // Stranded, and not forced back on: do nothing.
        if (Rules.isStranded(player.f_8924_) && !Boolean.getBoolean("mulberry_county.legacy_start")) {
            return;
        }
        ServerLevel level = player.m_284548_();

        if (!story.chestPlaced) {
            // Tries once every 20 ticks from tick 50 on. Since 50 is not a multiple of 20, the
            // first attempt is at tick 60.
            if (session.ticksOnline < CHEST_DELAY_TICKS || session.ticksOnline % 20 != 0) {
                return;
            }
            // Wait for the player to be on the ground, but not forever.
            if (!player.m_20096_() && session.ticksOnline < 400) {
                return;
            }
            // If placement fails, chestPlaced stays false and the next 20-tick check tries again.
            placeIntroChest(player, story);
            return;
        }

        // The plank watch runs every 5 ticks. Without a stored position there is nothing to watch.
        if (story.chestPos == null || session.ticksOnline % 5 != 0) {
            return;
        }
        if (!level.m_46749_(story.chestPos)) {
            return;
        }

        // The chest starts with 64 planks; any taken out ends the phase.
        int planks = StoryChests.count(level, story.chestPos, stack -> stack.m_150930_(Items.f_42647_));
        // Adding planks never ends the phase. Only a count below 64 does.
        if (planks < 64) {
            StoryText.narrate(player, "story.mulberry_county.planks");
            Phase2Screams.begin(player, story);
        }
    }

    /**
     * Places the intro chest of planks in front of the player. Returns whether
     * the chest was placed.
     */
    public static boolean placeIntroChest(ServerPlayer player, PlayerStory story) {
        // These guards let callers outside tick() use this method. A second call never places a
        // second chest.
        if (story.chestPlaced || story.phase != StoryPhase.PHASE_1 || !WorldUtil.inOverworld(player)) {
            return false;
        }
        if (CountyWorld.farm(player.f_8924_) != null) {
            return false;
        }
        Direction facing = player.m_6350_();
        BlockPos preferred = player.m_20183_().m_121945_(facing);
        // StoryChests.place may choose a spot other than preferred. A null result means nothing
        // was placed.
        BlockPos pos = StoryChests.place(player.m_284548_(), preferred, facing.m_122424_(),
                StoryItems.planks(), player);
        if (pos == null) {
            return false;
        }
        story.chestPlaced = true;
        // The returned position, not the preferred one, is what the plank watch reads.
        story.chestPos = pos.m_7949_();
        StorySession.flush(player);
        return true;
    }
}
