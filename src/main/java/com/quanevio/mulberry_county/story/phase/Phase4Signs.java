/*
 * Runs Phase 4 as a per-tick state machine keyed on the stored stage. begin sets the SUNRISE stage
 * and a chain night. tick then sends one ominous message, sends the second after
 * SECOND_MESSAGE_DELAY ticks and hands NOON to tickNoon. tickNoon spawns a fireless bolt behind
 * the player, records where and when, and moves to CHEST. CHEST places the Keep chest and BOOK
 * waits for the book to leave it before Phase 5 begins. story.messageTime is shared between
 * stages: first it holds when the first message went out, later when the chest is due.
 */
package com.quanevio.mulberry_county.story.phase;

import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.Phase4Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryChests;
import com.quanevio.mulberry_county.story.StoryItems;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.v1.StrandedScript;
import com.quanevio.mulberry_county.story.v1.Upgrades;
import com.quanevio.mulberry_county.world.WorldUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.phys.Vec3;

/**
 * Phase 4: two ominous messages, a visual-only lightning strike behind the
 * player in the afternoon, then a chest with the Keep book at the strike.
 */
public final class Phase4Signs {

    /** Ticks between the two Phase 4 messages. */
    public static final int SECOND_MESSAGE_DELAY = 60;

    /** Ticks after the strike before the Keep chest is placed. */
    private static final int CHEST_DELAY = 30;
    /** Ticks the music is held after a strike. */
    private static final int LIGHTNING_MUSIC_HOLD_TICKS = 120;

    private Phase4Signs() {
    }

    /** Enters Phase 4 at the sunrise stage. */
    public static void begin(ServerPlayer player, PlayerStory story) {
        // The stage is stored as an ordinal, so the stored value depends on the constant order of
        // Phase4Stage.
        story.setPhase(StoryPhase.PHASE_4, Phase4Stage.SUNRISE.ordinal());
        // The night is computed from the overworld's day time, whatever level the player is in.
        story.chainNight = StoryTime.upcomingNight(player.f_8924_.m_129783_().m_46468_());
        if (StrandedScript.enabled(player.f_8924_)) {
            // The stranded script pushes the chain back by one night.
            story.chainNight += 1;
        }
        StorySession.flush(player);
        Upgrades.onPhase4Begins(player, story);
    }

    /** Per-tick state machine: two messages, the lightning strike, then the Keep chest beat. */
    public static void tick(ServerPlayer player, PlayerStory story, StorySession session) {
        // Outside the overworld no stage advances, but game time keeps running. If the first
        // message went out at 1000 and the player returns at 1200, the second message fires on the
        // first tick back.
        if (!WorldUtil.inOverworld(player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        switch (story.phase4Stage()) {
            case SUNRISE -> {
                StoryText.ominous(player, "story.mulberry_county.delete_this_mod");
                story.messageTime = now;
                story.setStage(Phase4Stage.SECOND_MESSAGE);
                StorySession.flush(player);
            }
            case SECOND_MESSAGE -> {
                // For example, a first message at game time 1000 means the second is sent on the
                // first tick at or after 1060.
                if (now >= story.messageTime + SECOND_MESSAGE_DELAY) {
                    StoryText.ominous(player, "story.mulberry_county.not_supposed");
                    story.setStage(Phase4Stage.NOON);
                    StorySession.flush(player);
                }
            }
            case NOON -> tickNoon(player, story, session, level);
            case CHEST -> {
                if (now < story.messageTime) {
                    return;
                }
                // Without a recorded strike, the player's own block is used as the chest spot.
                BlockPos strike = story.strikePos != null ? story.strikePos : player.m_20183_();
                // The facing comes from the horizontal offset between the strike's block center
                // and the player.
                Direction facing = Direction.m_122372_(
                        (float) (player.m_20185_() - (strike.m_123341_() + 0.5)),
                        0f,
                        (float) (player.m_20189_() - (strike.m_123343_() + 0.5)));
                if (facing.m_122434_().m_122478_()) {
                    facing = player.m_6350_().m_122424_();
                }
                BlockPos pos = StoryChests.place(level, strike, facing, StoryItems.keepBook(), player);
                // If both placement attempts fail, the stage stays CHEST and the next tick tries
                // again.
                if (pos == null) {
                    pos = StoryChests.place(level, player.m_20183_().m_121945_(player.m_6350_().m_122424_()), player.m_6350_(),
                            StoryItems.keepBook(), player);
                }
                if (pos != null) {
                    story.chestPos = pos.m_7949_();
                    story.setStage(Phase4Stage.BOOK);
                    StorySession.flush(player);
                }
            }
            case BOOK -> {
                // The chest is checked every 10 online ticks, and only while its position is
                // loaded.
                if (story.chestPos == null || session.ticksOnline % 10 != 0 || !level.m_46749_(story.chestPos)) {
                    return;
                }
                int books = StoryChests.count(level, story.chestPos, s -> StoryItems.isStoryBook(s, "keep"));
                // Phase 5 starts once the count of Keep books in the chest reaches zero.
                if (books <= 0) {
                    StoryText.narrate(player, "story.mulberry_county.keep_book");
                    Phase5OldMan.begin(player, story);
                }
            }
            default -> {
            }
        }
    }

    /** Strikes visual-only lightning a few blocks behind the player between time 6000 and 12000. */
    private static void tickNoon(ServerPlayer player, PlayerStory story, StorySession session, ServerLevel level) {
        int tod = StoryTime.timeOfDay(level.m_46468_());
        // The strike is only tried from NOON up to, but not including, SUNSET, once every 10
        // online ticks; any failed try below waits for the next check.
        if (tod < StoryTime.NOON || tod >= StoryTime.SUNSET || session.ticksOnline % 10 != 0) {
            return;
        }
        // Before 9000 the strike needs open ground that isn't roofed; later it
        // falls back to the player's height and ignores roofs.
        Vec3 behind = player.m_20182_().m_82546_(Motion.flatLook(player).m_82490_(3.0));
        double ground = WorldUtil.groundY(level, behind.f_82479_, behind.f_82481_, player.m_20186_(), 2);
        boolean late = tod >= 9000;
        // With no ground found at 9500 the bolt is placed at the player's height; at 7000 the try
        // is skipped instead.
        if (Double.isNaN(ground)) {
            if (!late) {
                return;
            }
            ground = player.m_20186_();
        }
        BlockPos strike = BlockPos.m_274561_(behind.f_82479_, ground, behind.f_82481_);
        if (!late && WorldUtil.isRoofed(level, strike)) {
            return;
        }
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // A null bolt leaves the stage at NOON, so it is tried again on a later check.
        if (bolt == null) {
            return;
        }
        bolt.m_20219_(Vec3.m_82539_(strike));
        bolt.m_20874_(true); // visual only — no fire
        level.m_7967_(bolt);
        Upgrades.onLightning(player, strike);
        session.holdMusic(player, LIGHTNING_MUSIC_HOLD_TICKS);
        story.strikePos = strike.m_7949_();
        // messageTime now holds the chest's due time: a strike at game time 5000 lets CHEST place
        // the chest from 5030 on.
        story.messageTime = level.m_46467_() + CHEST_DELAY;
        story.setStage(Phase4Stage.CHEST);
        StorySession.flush(player);
    }
}
