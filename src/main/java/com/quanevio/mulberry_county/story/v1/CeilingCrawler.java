/*
 * Stages a short ceiling scare. conditions gates the event. start places a crawler on the ceiling
 * block that ceiling finds just ahead of the viewer and picks a point for it to flee to. Each call
 * to tick counts how long the viewer looks at the crawler, then moves it off and ends the event.
 * The crawler entity is released on each path that returns false, and also in dispose.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.unknown.Gaze;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** A crawler on the ceiling above a player looking up; once seen for a while it scuttles off. */
public final class CeilingCrawler implements LiveEvent {

    private final ServerPlayer viewer;
    private final UnknownEntity crawler;
    /**
     * Flee target, fixed in start: about 7 blocks to one side of the spawn point and 2 further
     * along the look direction, at ceiling height.
     */
    private final Vec3 away;
    /**
     * Ticks since start; the wait before fleeing is capped at 50 and the whole event at 110.
     */
    private int ticks;
    /**
     * Counts ticks on which the viewer was looking at the crawler; they need not be consecutive.
     */
    private int seen;

    private CeilingCrawler(ServerPlayer viewer, UnknownEntity crawler, Vec3 away) {
        this.viewer = viewer;
        this.crawler = crawler;
        this.away = away;
    }

    /** The block overhead, if there's a low ceiling directly above. */
    @Nullable
    public static BlockPos ceiling(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos head = BlockPos.m_274446_(player.m_146892_());
        // Scans the four blocks above the head position, nearest first, and returns the first one
        // that is not open. For example, if +1 and +2 are open and +3 is solid, it returns +3; if
        // all four are open, the result is null.
        for (int dy = 1; dy <= 4; dy++) {
            BlockPos p = head.m_6630_(dy);
            if (!WorldUtil.isOpen(level, p)) return dy >= 1 ? p : null;
        }
        return null;
    }

    /**
     * All four tests must pass; start repeats the ceiling search and still checks it for null.
     */
    public static boolean conditions(ServerPlayer player) {
        return player.m_146909_() < -45F
                && ceiling(player) != null
                && WorldUtil.blockLight(player.m_9236_(), BlockPos.m_274446_(player.m_146892_())) <= 7
                && WorldUtil.isRoofed(player.m_9236_(), player.m_20183_().m_7494_());
    }

    @Nullable
    public static CeilingCrawler start(ServerPlayer viewer) {
        BlockPos ceiling = ceiling(viewer);
        if (ceiling == null) return null;
        Vec3 look = Motion.flatLook(viewer);
        // Spawns 1.6 blocks ahead along the flattened look direction, at the y of the ceiling
        // block itself.
        Vec3 at = new Vec3(viewer.m_20185_() + look.f_82479_ * 1.6, ceiling.m_123342_(),
                viewer.m_20189_() + look.f_82481_ * 1.6);
        UnknownEntity crawler = Motion.spawnUnknown(viewer.m_284548_(), at, Apparition.CRAWLER,
                ApparitionAnim.CEILING, viewer);
        crawler.m_20242_(true);
        // Rotates the flat look 90 degrees in the horizontal plane. With look (1, 0, 0), side is
        // (0, 0, 1), so away becomes the spawn point plus (2, 0, 7) or (2, 0, -7), chosen by a
        // random boolean.
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        Vec3 away = at.m_82549_(side.m_82490_(viewer.m_217043_().m_188499_() ? 7 : -7)).m_82549_(look.m_82490_(2));
        StoryGroups.personal(() -> StoryAudio.at(viewer, StorySound.CRAWL_SKITTER, at, 0.9F, 1.15F));
        return new CeilingCrawler(viewer, crawler, away);
    }

    @Override
    public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        ticks++;
        // If either the viewer or the crawler check fails, the crawler is dropped and the event
        // ends without the line or the advancement.
        if (!viewer.m_6084_() || crawler.m_213877_()) {
            dispose(lead);
            return false;
        }
        // The gaze target sits 0.8 below the entity's position.
        Vec3 c = crawler.m_20182_().m_82492_(0, 0.8, 0);
        if (Gaze.isLookingAt(viewer, c, 0.9)) seen++;
        // Flees once it has been seen on 8 ticks, or after 50 ticks whether seen or not.
        if (seen >= 8 || ticks > 50) {
            Vec3 pos = crawler.m_20182_();
            Vec3 to = away.m_82546_(pos);
            // Moves at most 0.45 per tick horizontally and keeps the current y. The flee path is
            // about 7.3 blocks, so it takes roughly 16 ticks to come within 0.5.
            double step = Math.min(0.45, to.m_82553_());
            if (to.m_82553_() > 0.05) {
                var next = pos.m_82549_(to.m_82541_().m_82490_(step));
                crawler.m_6034_(next.f_82479_, pos.f_82480_, next.f_82481_);
            }
            // Ends on arrival, or at 110 ticks even if the crawler is still short of the target;
            // both paths show the line and award the advancement.
            if (to.m_82553_() < 0.5 || ticks > 110) {
                StoryEntities.release(crawler);
                StoryGroups.personal(() -> StoryText.you(viewer, "you.mulberry_county.ceiling"));
                Advancements.awardOne(viewer, "ceiling");
                return false;
            }
        }
        return true;
    }

    @Override
    public void dispose(ServerPlayer lead) {
        StoryEntities.release(crawler);
    }

    @Override
    public boolean blocksSleep() {
        return false;
    }
}
