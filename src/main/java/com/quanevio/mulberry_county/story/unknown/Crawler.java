/*
 * Sends a low apparition across the ground in front of the player, from one side to the other, and
 * fades it out. tryStart picks a midpoint 13 to 21 blocks ahead along the flat look and two
 * endpoints 11 to 15 blocks to either side of it, needing ground at all three within 4 blocks of
 * height of each other, a dark start and a visible midpoint. update glides the entity toward the
 * end each tick, faster after the player first sees it, and then switches to a fade countdown that
 * ends in finish. The flashlight reaction uses the base flee.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A low shape that crawls across the dark ground ahead of the player, from
 * one side to the other, with a skittering sound. It speeds up once seen and
 * fades when it arrives, when the player gets close, or after a while.
 */
public final class Crawler extends AmbientAppearance {

    /**
     * Step size handed to Motion.glide before the crawler is seen; SEEN_SPEED is used afterwards.
     */
    private static final double SPEED = 0.24;
    private static final double SEEN_SPEED = 0.42;

    /**
     * Far endpoint on the ground; the crawl ends when glide reaches it.
     */
    private final Vec3 end;
    /**
     * Once set, only the fade countdown runs.
     */
    private boolean fading;
    private int fadeTicks;
    private boolean seen;

    private Crawler(final UnknownEntity unknown, final Vec3 end) {
        super(unknown);
        this.end = end;
    }

    @Nullable
    public static Crawler tryStart(final ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = Motion.flatLook(player);
        // The look rotated 90 degrees in the horizontal plane: a look of (1, 0, 0) gives (0, 0,
        // 1).
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        for (int i = 0; i < 10; ++i) {
            double ahead = 13.0 + player.m_217043_().m_188500_() * 8.0;
            double across = 11.0 + player.m_217043_().m_188500_() * 4.0;
            // Picks which side the crawl starts on; the end is the mirror point through mid.
            int dir = player.m_217043_().m_188499_() ? 1 : -1;
            Vec3 mid = player.m_20182_().m_82549_(look.m_82490_(ahead));
            Vec3 a = mid.m_82549_(right.m_82490_(-dir * across));
            Vec3 b = mid.m_82549_(right.m_82490_(dir * across));
            double ay = WorldUtil.groundY(level, a.f_82479_, a.f_82481_, player.m_20186_() + 4.0, 2);
            double by = WorldUtil.groundY(level, b.f_82479_, b.f_82481_, player.m_20186_() + 4.0, 2);
            double my = WorldUtil.groundY(level, mid.f_82479_, mid.f_82481_, player.m_20186_() + 4.0, 2);
            // NaN means no ground was found. Ends more than 4 apart, or mid more than 4 from the
            // start, reject the try.
            if (Double.isNaN(ay) || Double.isNaN(by) || Double.isNaN(my)
                    || Math.abs(ay - by) > 4.0 || Math.abs(my - ay) > 4.0) {
                continue;
            }
            Vec3 start = new Vec3(a.f_82479_, ay, a.f_82481_);
            Vec3 end = new Vec3(b.f_82479_, by, b.f_82481_);
            // Only the start is tested for darkness; mid must be visible half a block above its
            // ground.
            if (!Spots.dark(level, start)
                    || !Gaze.canSee(level, player.m_146892_(), new Vec3(mid.f_82479_, my + 0.5, mid.f_82481_))) {
                continue;
            }
            UnknownEntity entity = Motion.spawnUnknown(level, start, Apparition.CRAWLER,
                    ApparitionAnim.CRAWL, player);
            entity.setSide(Spots.screenSide(player, mid, end.m_82546_(start)));
            StoryAudio.at(player, StorySound.CRAWL_SKITTER, start.m_82520_(0.0, 0.4, 0.0), 0.9f, 1.0f);
            return new Crawler(entity, end);
        }
        return null;
    }

    @Override
    protected boolean update(final ServerPlayer player, final boolean mustLeave) {
        if (this.fading) {
            return ++this.fadeTicks <= ApparitionGeometry.FADE_OUT_TICKS || this.finish();
        }
        // The first time it comes within 35 degrees of the view, a louder, higher skitter plays
        // and the speed rises.
        if (!this.seen && Gaze.isInView(player, this.unknown.m_20182_().m_82520_(0.0, 0.5, 0.0), 35.0)) {
            this.seen = true;
            StoryAudio.at(player, StorySound.CRAWL_SKITTER, this.unknown.m_20182_().m_82520_(0.0, 0.4, 0.0), 1.0f, 1.15f);
        }
        boolean arrived = Motion.glide(this.unknown, this.end, this.seen ? SEEN_SPEED : SPEED);
        // Ends on arrival, on mustLeave, after 600 ticks or within 5 blocks of the player; only
        // arrival can leave a mark, at a 25 percent chance.
        if (arrived || mustLeave || this.ticks > 30 * 20 || this.unknown.m_20270_(player) < 5.0) {
            if (arrived) {
                this.leaveMark(player, 0.25f);
            }
            this.fading = true;
            this.unknown.setAnim(ApparitionAnim.FADE_OUT);
        }
        return true;
    }
}
