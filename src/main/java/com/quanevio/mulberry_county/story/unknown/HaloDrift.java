/*
 * Moves a figure by the fixed drift vector on each update while counting how long the player looks
 * straight at its chest. The figure starts leaving when that count fills, when mustLeave is set,
 * when tooBright() is true, or when the player comes within 12. Leaving plays a whisper, calls
 * leaveMark, and runs a tilt-fade for TILT_FADE_TICKS updates before finish(). A spawn needs a log
 * within 4 blocks and a clear view of the spot.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.StoryAudio;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A figure drifting slowly sideways near tree trunks. Stared at for long enough,
 * approached, or caught in bright light, it tilts and fades with a whisper.
 */
public final class HaloDrift extends AmbientAppearance {

    private static final int GAZE_TICKS = 50;

    private final Vec3 drift;
    private boolean leaving;
    private int leaveTicks;
    /**
     * Rises by 1 on each direct look and falls by 2 otherwise, never below 0, so broken glances
     * decay twice as fast. For example, 30 looking updates followed by 10 away leave 10.
     */
    private int gaze;

    private HaloDrift(UnknownEntity unknown, Vec3 drift) {
        super(unknown);
        this.drift = drift;
    }

    @Nullable
    public static HaloDrift tryStart(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        for (int attempt = 0; attempt < 6; attempt++) {
            Vec3 spot = Spots.aroundPlayer(player, 26.0, 40.0, 50.0, 4);
            if (spot == null) {
                return null;
            }
            if (Spots.trunkNear(level, spot, 4) == null
                    || !Spots.fullyVisible(player, spot.m_82520_(0, 0.4, 0), 3.0)) {
                continue;
            }
            UnknownEntity unknown = Motion.spawnUnknown(level, spot, Apparition.HALO,
                    ApparitionAnim.HOVER, player);
            Vec3 toPlayer = player.m_20182_().m_82546_(spot).m_82542_(1, 0, 1).m_82541_();
            // drift is toPlayer with its outer components swapped and one negated. This makes it a
            // sideways slide across the player's view rather than toward them. The random sign
            // picks the direction, and screenSide reports which way that is on screen.
            Vec3 drift = new Vec3(-toPlayer.f_82481_, 0, toPlayer.f_82479_)
                    .m_82490_(player.m_217043_().m_188499_() ? 0.025 : -0.025);
            unknown.setSide(Spots.screenSide(player, spot, drift));
            return new HaloDrift(unknown, drift);
        }
        return null;
    }

    @Override
    protected boolean update(ServerPlayer player, boolean mustLeave) {
        if (leaving) {
            if (++leaveTicks > ApparitionGeometry.TILT_FADE_TICKS) {
                return finish();
            }
            return true;
        }
        Vec3 next = unknown.m_20182_().m_82549_(drift);
        unknown.m_6034_(next.f_82479_, unknown.m_20186_(), next.f_82481_);

        Vec3 chest = unknown.m_20182_().m_82520_(0, 1.9, 0);
        // The allowed angle covers a 0.9 radius plus Gaze's 7 degrees of slack. At 30 blocks that
        // is about 1.7 + 7 = 8.7 degrees.
        if (Gaze.isLookingAt(player, chest, 0.9)) {
            gaze++;
        } else {
            gaze = Math.max(0, gaze - 2);
        }
        if (gaze >= GAZE_TICKS || mustLeave || tooBright() || unknown.m_20270_(player) < 12.0) {
            leaving = true;
            unknown.setAnim(ApparitionAnim.TILT_FADE);
            StoryAudio.at(player, StorySound.WHISPER, chest, 0.7f, 0.8f);
            leaveMark(player, 0.2f);
            return true;
        }
        // The timeout is checked only after the leave test, so a figure already triggered plays
        // its fade instead of ending abruptly.
        if (ticks > 1500) {
            return finish();
        }
        return true;
    }
}
