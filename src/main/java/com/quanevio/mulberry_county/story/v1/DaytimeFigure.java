/*
 * Shows a still figure 50 to 70 blocks away in the direction the viewer faces, then retires it.
 * start tries up to ten random spots and spawns the figure at the first that passes every check.
 * tick counts looked-at ticks, shows a line once the figure is noticed, and then switches to a
 * leaving phase. That phase plays the fade animation for 45 ticks, then releases the figure with a
 * closing line. If the viewer or figure becomes invalid, dispose releases it without the closing
 * line.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.unknown.Gaze;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * A still figure standing far off in the open. It fades away once it has been watched too
 * long, the player comes too close, or enough time has passed.
 */
public final class DaytimeFigure implements LiveEvent {

    private final ServerPlayer viewer;
    private final UnknownEntity figure;
    private int ticks;
    /**
     * Counts ticks the viewer spent looking at the figure; they need not be consecutive.
     */
    private int watched;
    private boolean noticed;
    /**
     * Once true, tick only counts leaveTicks; the watch, distance and time checks stop.
     */
    private boolean leaving;
    private int leaveTicks;

    private DaytimeFigure(ServerPlayer viewer, UnknownEntity figure) {
        this.viewer = viewer;
        this.figure = figure;
    }

    /** Spawn it out in the open, far off but in sight. */
    @Nullable
    public static DaytimeFigure start(ServerPlayer viewer) {
        ServerLevel level = viewer.m_284548_();
        // The position above the viewer's feet must pass the same m_45527_ test that each
        // candidate spot later passes, or no spawn is tried.
        if (!level.m_45527_(viewer.m_20183_().m_7494_())) return null;
        Vec3 look = Motion.flatLook(viewer);
        // Any failed check moves on to the next attempt; after ten failures start returns null.
        for (int attempt = 0; attempt < 10; attempt++) {
            // within 50 degrees either side of where the player faces, 50 to 70 blocks out
            double angle = (viewer.m_217043_().m_188500_() - 0.5) * Math.toRadians(100);
            // Rotates the flat look by angle in the horizontal plane.
            Vec3 dir = new Vec3(look.f_82479_ * Math.cos(angle) - look.f_82481_ * Math.sin(angle), 0,
                    look.f_82479_ * Math.sin(angle) + look.f_82481_ * Math.cos(angle));
            // Distance falls in [50, 70) blocks.
            double dist = 50.0 + viewer.m_217043_().m_188500_() * 20.0;
            int x = (int) Math.floor(viewer.m_20185_() + dir.f_82479_ * dist);
            int z = (int) Math.floor(viewer.m_20189_() + dir.f_82481_ * dist);
            if (!level.m_46749_(new BlockPos(x, 64, z))) continue;
            // Spawn height is the top of the heightmap column at that x and z.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos ground = new BlockPos(x, y, z);
            if (!level.m_45527_(ground)) continue;
            if (!level.m_6425_(ground.m_7495_()).m_76178_()) continue;
            Vec3 at = new Vec3(x + 0.5, y, z + 0.5);
            // Requires a line of sight from the viewer's eyes to a point 1.5 above the spot.
            if (!Gaze.canSee(level, viewer.m_146892_(),
                    at.m_82520_(0, 1.5, 0))) continue;
            UnknownEntity figure = Motion.spawnUnknown(level, at, Apparition.FIELD_STANDING,
                    ApparitionAnim.STILL, viewer);
            return new DaytimeFigure(viewer, figure);
        }
        return null;
    }

    @Override
    public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        ticks++;
        if (!viewer.m_6084_() || figure.m_213877_() || !WorldUtil.inOverworld(viewer)) {
            dispose(lead);
            return false;
        }
        if (leaving) {
            // Pre-increment: the leaving phase returns true 45 times and releases the figure on
            // the 46th tick.
            if (++leaveTicks > 45) {
                StoryEntities.release(figure);
                StoryGroups.personal(() -> StoryText.you(viewer, "you.mulberry_county.day_figure_gone"));
                return false;
            }
            return true;
        }
        Vec3 c = figure.m_20182_().m_82520_(0, 1.0, 0);
        // The gaze point is 1.0 above the figure's position.
        if (Gaze.isLookingAt(viewer, c, 1.0)) {
            watched++;
            // The line shows once, on the 7th looked-at tick.
            if (!noticed && watched > 6) {
                noticed = true;
                StoryGroups.personal(() -> StoryText.you(viewer, "you.mulberry_county.day_figure"));
            }
        }
        double distance = viewer.m_20182_().m_82554_(figure.m_20182_());
        // Leaves after 71 looked-at ticks, when the viewer comes within 35 blocks, or at 2400
        // ticks. The fade starts now, and the next tick enters the leaving branch.
        if (watched > 70 || distance < 35 || ticks > 2400) {
            leaving = true;
            figure.setAnim(ApparitionAnim.TILT_FADE);
        }
        return true;
    }

    @Override
    public void dispose(ServerPlayer lead) {
        StoryEntities.release(figure);
    }

    @Override
    public boolean blocksSleep() {
        return false;
    }
}
