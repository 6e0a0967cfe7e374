package com.quanevio.mulberry_county.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Where an {@link Apparition} actually sits right now: its position, height,
 * opacity, roll, sprite frame and width scale.
 *
 * <p>Everything here is a constant or a small deterministic curve, so the server
 * and the renderer compute the same answer from the same inputs.
 */
public final class ApparitionGeometry {

    // ---- Tree peek ----
    /** How far behind the trunk, seen from the viewer, the figure stands. */
    public static final double TREE_BEHIND = 0.85;
    /** Sideways offset around the trunk when fully peeking out. */
    public static final double TREE_PEEK_LATERAL = 0.69;
    /**
     * Added to baseY in treePeekPosition, so the figure stands this high above the base whatever
     * the peek amount.
     */
    public static final double TREE_BOTTOM = 1.75;
    /**
     * Durations for the curves in treePeekAmount. Past them, elapsed clamps to fully out or fully
     * hidden.
     */
    public static final int TREE_LEAN_TICKS = 50;
    public static final int TREE_RETREAT_TICKS = 60;

    // ---- Other phases, shared with the renderer ----
    public static final int WINDOW_RISE_TICKS = 50;
    /**
     * The drop ends at tick 7. Alpha fades from tick 4 to tick 7, so the figure vanishes just as
     * the drop finishes.
     */
    public static final int WINDOW_SWIPE_TICKS = 7;
    public static final int WINDOW_SINK_TICKS = 40;
    public static final int FADE_IN_TICKS = 20;
    public static final int FADE_OUT_TICKS = 15;
    public static final int EMERGE_TICKS = 24;
    public static final int LUNGE_TICKS = 4;
    public static final int TAKE_OFF_TICKS = 60;
    public static final int TILT_FADE_TICKS = 40;
    public static final int FLEE_TICKS = 10;
    /** Degrees from upright while crawling. */
    public static final float CRAWL_TILT = 76.0f;

    /**
     * Everything the renderer needs about one frame, and everything the server
     * needs to judge the figure. {@code roll} is in radians, {@code frame} picks
     * the sprite frame and {@code widthScale} scales the sprite's width.
     */
    public record Visual(double x, double y, double z, float height, float alpha,
                         boolean mirror, float roll, int frame, float widthScale) {
        /**
         * For poses with no roll, the first frame and unscaled width.
         */
        public Visual(double x, double y, double z, float height, float alpha, boolean mirror) {
            this(x, y, z, height, alpha, mirror, 0.0f, 0, 1.0f);
        }

        public Vec3 bottom() {
            return new Vec3(x, y, z);
        }

        public Vec3 center() {
            return new Vec3(x, y + height * 0.5, z);
        }

        /** The point at the apparition's focus height. */
        public Vec3 focus(Apparition apparition) {
            // Scales focusV() by the current height, so the focus point follows a grown or shrunk
            // figure.
            return new Vec3(x, y + height * apparition.focusV(), z);
        }
    }

    private ApparitionGeometry() {}

    /**
     * Computes the figure's current pose from the entity's own state, the viewer's
     * horizontal position and the time elapsed in the current animation.
     *
     * @param ex,ey,ez   the entity's bottom-centre position
     */
    public static Visual visual(ApparitionEntity entity, double ex, double ey, double ez,
                                double viewerX, double viewerZ, float elapsed) {
        Apparition apparition = entity.getApparition();
        ApparitionAnim anim = entity.getAnim();
        float height = apparition.height();
        boolean mirror = entity.getSide() < 0;

        double x = ex;
        double y = ey;
        double z = ez;
        float alpha = 1.0f;
        float roll = 0.0f;
        int frame = 0;
        float widthScale = 1.0f;
        // Offset from m_19879_ reduced mod 17 and scaled by 0.37, so separate figures sway, bob
        // and flip frames out of step.
        float phase = entity.m_19879_() % 17 * 0.37f;

        switch (anim) {
            case FADE_IN -> alpha = clamp01(elapsed / FADE_IN_TICKS);
            case FADE_OUT -> alpha = 1.0f - clamp01(elapsed / FADE_OUT_TICKS);
            case EMERGE -> {
                float t = clamp01(elapsed / EMERGE_TICKS);
                alpha = t;
                // Starts 0.35 below and eases up. At t = 0.5 easeOut gives 0.875, leaving it 0.35
                // * 0.125 ≈ 0.044 below.
                y -= 0.35 * (1.0 - easeOut(t));
            }
            // The position is rebuilt from the anchor and the viewer, so ex and ez are ignored
            // here. TREE_HIDDEN gets peek 0 and stands straight behind the trunk.
            case TREE_LEAN_OUT, TREE_PEEK, TREE_RETREAT, TREE_HIDDEN -> {
                Vec3 p = treePeekPosition(entity.getAnchor(), ey, viewerX, viewerZ,
                        entity.getSide(), treePeekAmount(anim, elapsed));
                x = p.f_82479_;
                y = p.f_82480_;
                z = p.f_82481_;
            }
            // Starts windowRise below its resting y and eases up to it by WINDOW_RISE_TICKS.
            case WINDOW_RISE -> y -= apparition.windowRise() * (1.0 - easeOut(clamp01(elapsed / WINDOW_RISE_TICKS)));
            case WINDOW_SWIPE -> {
                float t = clamp01(elapsed / WINDOW_SWIPE_TICKS);
                // Accelerating drop of 2.8 * t², so at half time it is 0.7 below.
                y -= 2.8 * t * t;
                alpha = 1.0f - clamp01((elapsed - 4.0f) / 3.0f);
            }
            case WINDOW_SINK -> {
                float t = clamp01(elapsed / WINDOW_SINK_TICKS);
                // Sinks 1.22 times the rise distance. Alpha holds at 1 for the first 20 ticks,
                // then fades to 0 over the last 20.
                y -= apparition.windowRise() * 1.22 * t * t;
                alpha = 1.0f - clamp01((elapsed - WINDOW_SINK_TICKS / 2.0f) / (WINDOW_SINK_TICKS / 2.0f));
            }
            case LUNGE -> {
                float t = easeOut(clamp01(elapsed / LUNGE_TICKS));
                // Grows by up to 32% and lowers its bottom by half the growth, so the centre stays
                // put: height 2 becomes 2.64 and y drops 0.32.
                float grown = height * (1.0f + 0.32f * t);
                y -= (grown - height) * 0.5f;
                height = grown;
                Direction facing = entity.getFacing();
                // Moves up to 0.25 against the facing direction. With no facing it only grows.
                if (facing != null) {
                    x -= facing.m_122429_() * 0.25 * t;
                    z -= facing.m_122431_() * 0.25 * t;
                }
            }
            case SWAY -> {
                // Flips between frames 0 and 1 every 10 ticks, shifted by phase. The & 1 keeps
                // only the parity.
                frame = apparition.hasSecondFrame() ? (int) ((elapsed + phase * 10.0f) / 10.0f) & 1 : 0;
                // 0.017453292 converts degrees to radians. This roll swings ±4°.
                roll = (float) Math.sin(elapsed * 0.055 + phase) * 4.0f * 0.017453292f;
                widthScale = 1.0f + (float) Math.sin(elapsed * 0.11 + phase) * 0.015f;
            }
            case CRAWL, CRAWL_RUSH -> {
                boolean rush = anim == ApparitionAnim.CRAWL_RUSH;
                // Frame flips every 2 ticks while rushing and every 4 otherwise.
                int step = rush ? 2 : 4;
                frame = apparition.hasSecondFrame() ? (int) (elapsed / step) & 1 : 0;
                float wobble = (float) Math.sin(elapsed * (rush ? 1.6 : 0.8) + phase) * (rush ? 5.0f : 3.0f);
                // The sign follows -side, so mirrored figures tilt the other way, about 76° plus
                // the wobble.
                roll = -entity.getSide() * (CRAWL_TILT + wobble) * 0.017453292f;
                // The tilted body rests on whichever of its ends is lower.
                float bob = (float) Math.abs(Math.sin(elapsed * (rush ? 0.8 : 0.4) + phase)) * (rush ? 0.12f : 0.07f);
                // Width is height * aspect. y is recomputed from ey each tick, so it never builds
                // on an earlier value.
                y = crawlBottom(ey, height, height * apparition.aspect(), roll) + bob;
            }
            case PERCH -> {
                roll = (float) Math.sin(elapsed * 0.04 + phase) * 2.0f * 0.017453292f;
                height *= 1.0f + (float) Math.sin(elapsed * 0.12 + phase) * 0.015f;
            }
            case TAKE_OFF -> {
                float t = clamp01(elapsed / TAKE_OFF_TICKS);
                // Rises 3.8 in total by the end (0.6 + 3.2) while drifting up to 5 along the
                // facing.
                y += 0.6 * t + 3.2 * t * t;
                Direction facing = entity.getFacing();
                if (facing != null) {
                    x += facing.m_122429_() * 5.0 * t * t;
                    z += facing.m_122431_() * 5.0 * t * t;
                }
                height *= 1.0f - 0.35f * t;
                widthScale = 0.75f + 0.35f * (float) Math.abs(Math.sin(elapsed * 0.9));
                roll = (float) Math.sin(elapsed * 0.5) * 12.0f * 0.017453292f;
                // Fully opaque until t = 0.55 (tick 33), then fades to zero at tick 60.
                alpha = 1.0f - clamp01((t - 0.55f) / 0.45f);
            }
            case HOVER -> {
                y += 0.35 + Math.sin(elapsed * 0.07 + phase) * 0.22;
                roll = (float) Math.sin(elapsed * 0.03 + phase) * 4.0f * 0.017453292f;
            }
            case TILT_FADE -> {
                float t = clamp01(elapsed / TILT_FADE_TICKS);
                roll = -entity.getSide() * 28.0f * easeOut(t) * 0.017453292f;
                // Fades quadratically. At half time alpha is still 0.75.
                alpha = 1.0f - t * t;
                if (apparition == Apparition.HALO) {
                    y += 0.35;
                }
            }
            case FLEE -> {
                float t = clamp01(elapsed / FLEE_TICKS);
                height *= 1.0f + 0.12f * t;
                alpha = 1.0f - t;
                roll = -entity.getSide() * 10.0f * t * 0.017453292f;
            }
            case PEER -> {
                roll = (float) Math.sin(elapsed * 0.05 + phase) * 6.0f * 0.017453292f;
                height *= 1.0f + (float) Math.sin(elapsed * 0.09) * 0.03f;
                // Fades in over FADE_IN_TICKS while swaying.
                alpha = clamp01(elapsed / FADE_IN_TICKS);
            }
            case CEILING -> {
                // Frame flips every 3 ticks.
                frame = apparition.hasSecondFrame() ? (int) (elapsed / 3.0f) & 1 : 0;
                // Upside down, with a slight sway.
                roll = 3.1415927f + (float) Math.sin(elapsed * 0.9 + phase) * 4.0f * 0.017453292f;
                // Shrunk before y is set, so it hangs by the reduced height.
                height *= 0.8f;
                y = ey - height; // hangs BELOW the anchor block, not standing on it
            }
            case CREEP_TILT -> {
                // Reaches its full 24° lean over 160 ticks, with a ±0.6° tremor on top.
                float t = clamp01(elapsed / 160.0f);
                roll = -entity.getSide() * (24.0f * easeOut(t)) * 0.017453292f
                        + (float) Math.sin(elapsed * 1.7 + phase) * 0.6f * 0.017453292f;
            }
            case LEAN -> {
                roll = -entity.getSide() * (16.0f + (float) Math.sin(elapsed * 0.08 + phase) * 3.0f) * 0.017453292f;
                // Fades in over 6 ticks.
                alpha = clamp01(elapsed / 6.0f);
            }
            // Other phases keep the entity's position, full opacity and no roll.
            default -> {}
        }
        return new Visual(x, y, z, height, alpha, mirror, roll, frame, widthScale);
    }

    /**
     * Bottom y for a sprite rotated by {@code roll} about its centre, such that the
     * lowest point of the rotated sprite touches {@code ground}.
     */
    public static double crawlBottom(double ground, float height, float width, float roll) {
        // Half the vertical extent of a width×height box rotated by roll. For height 2, width 1
        // and roll 90°, halfExtent is 0.5, so the bottom is ground - 0.5 and the centre is ground
        // + 0.5.
        double halfExtent = (Math.abs(Math.sin(roll)) * width + Math.abs(Math.cos(roll)) * height) * 0.5;
        return ground + halfExtent - height * 0.5;
    }

    // -------- Tree peek --------

    /** 0 = fully hidden, 1 = fully out. */
    public static double treePeekAmount(ApparitionAnim anim, float elapsed) {
        return switch (anim) {
            // smooth reaches 0.5 at tick 25 and is flat at both ends.
            case TREE_LEAN_OUT -> smooth(clamp01(elapsed / TREE_LEAN_TICKS));
            case TREE_PEEK -> 1.0;
            // The reverse of the lean-out, over TREE_RETREAT_TICKS.
            case TREE_RETREAT -> 1.0 - smooth(clamp01(elapsed / TREE_RETREAT_TICKS));
            default -> 0.0;
        };
    }

    /** @param peek 0 = hidden behind the trunk, 1 = fully out */
    public static Vec3 treePeekPosition(BlockPos trunk, double baseY,
                                         double viewerX, double viewerZ, int side, double peek) {
        // Centre of the trunk block.
        double cx = trunk.m_123341_() + 0.5;
        double cz = trunk.m_123343_() + 0.5;
        double fx = cx - viewerX;
        double fz = cz - viewerZ;
        double len = Math.sqrt(fx * fx + fz * fz);
        // A viewer on the trunk centre gives no direction, so +x is used to keep the division
        // finite.
        if (len < 0.001) {
            fx = 1;
            fz = 0;
            len = 1;
        }
        fx /= len;
        fz /= len;
        // perpendicular to the line of sight, on the chosen side
        double rx = -fz * side;
        double rz = fx * side;
        // peek 0 stands straight behind the trunk along the line of sight. peek 1 shifts it 0.69
        // to the side.
        double lateral = TREE_PEEK_LATERAL * peek;
        return new Vec3(
                cx + fx * TREE_BEHIND + rx * lateral,
                baseY + TREE_BOTTOM,
                cz + fz * TREE_BEHIND + rz * lateral);
    }

    public static float clamp01(float v) {
        return Mth.m_14036_(v, 0.0f, 1.0f);
    }

    /**
     * Cubic ease-out: 0 at 0, 1 at 1, 0.875 at 0.5.
     */
    public static float easeOut(float t) {
        float inv = 1.0f - t;
        return 1.0f - inv * inv * inv;
    }

    public static double smooth(float t) {
        // Smoothstep: 0 at 0, 0.5 at 0.5, 1 at 1. Callers clamp t first.
        return t * t * (3 - 2 * t);
    }
}
