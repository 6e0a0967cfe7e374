/*
 * Runs one mirror scare as a staged live event for a single viewer. start shows the face on the
 * mirror and loops a heartbeat. tick then moves through three stages: stage 0 keeps the face until
 * the viewer turns away or 120 ticks pass; stage 1 blanks the mirror, may place a figure behind
 * the viewer, and cracks the mirror when the viewer looks back or after 200 ticks; stage 2 lasts
 * 20 ticks. lookingInto is the trigger test to run before start. dispose releases whatever is
 * still active.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.block.MirrorBlock;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.unknown.Gaze;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A mirror scare: the mirror shows a face while the player looks into it, then
 * goes blank, and cracks once the player looks back at it.
 */
public final class MirrorScare implements LiveEvent {

    private final ServerPlayer viewer;
    private final BlockPos mirror;
    /**
     * Total ticks since start; it caps stages 0 and 1 at 600 ticks.
     */
    private int ticks;
    /**
     * 0 means the face is showing, 1 means the mirror is blank, 2 means it is cracked.
     */
    private int stage;
    /**
     * Ticks within the current stage; it is reset to 0 at each stage change.
     */
    private int stageTicks;
    /**
     * Figure spawned when stage 1 begins; null when none was spawned or it has been released.
     */
    @Nullable
    private UnknownEntity behind;

    private MirrorScare(ServerPlayer viewer, BlockPos mirror) {
        this.viewer = viewer;
        this.mirror = mirror;
    }

    /**
     * Is the player currently looking into the mirror: close, looking straight in,
     * and able to see it.
     */
    public static boolean lookingInto(ServerPlayer player, BlockPos mirror) {
        Vec3 centre = Vec3.m_82512_(mirror);
        // The cheap distance check runs first: the eye must be under 4.5 blocks from the block
        // centre, so 4.5 exactly is rejected.
        if (player.m_146892_().m_82554_(centre) >= 4.5) {
            return false;
        }
        // Needs both a direct gaze within tolerance 0.45 and line of sight from the eyes to the
        // centre.
        return Gaze.isLookingAt(player, centre, 0.45)
                && Gaze.canSee(player.m_9236_(), player.m_146892_(), centre);
    }

    public static MirrorScare start(ServerPlayer viewer, BlockPos mirror) {
        setState(viewer.m_284548_(), mirror, true, false);
        StoryAudio.loop(viewer, StorySound.HEARTBEAT, 0.6f);
        return new MirrorScare(viewer, mirror);
    }

    /**
     * Does nothing if the block is no longer a mirror, so a replaced block is never rewritten;
     * flag 3 is the usual update-and-notify flag set.
     */
    private static void setState(ServerLevel level, BlockPos pos, boolean face, boolean cracked) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof MirrorBlock) {
            level.m_7731_(pos, state
                    .m_61124_(MirrorBlock.FACE, face)
                    .m_61124_(MirrorBlock.CRACKED, cracked), 3);
        }
    }

    @Override
    public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        ticks++;
        stageTicks++;
        ServerLevel level = viewer.m_284548_();
        // The event ends if the viewer is dead or removed or the mirror block is gone, and it
        // cleans up through dispose first.
        if (!viewer.m_6084_() || viewer.m_213877_()
                || !(level.m_8055_(mirror).m_60734_() instanceof MirrorBlock)) {
            dispose(lead);
            return false;
        }
        Vec3 centre = Vec3.m_82512_(mirror);
        switch (stage) {
            case 0 -> {
                // The face clears once the viewer turns away or has stared long enough.
                boolean turned = Gaze.angleTo(viewer, centre) > 100.0;
                // A viewer who keeps staring reaches stageTicks 121 and falls through, so the face
                // clears after about 6 seconds at most.
                if (!turned && stageTicks <= 120) {
                    break;
                }
                setState(level, mirror, false, false);
                stage = 1;
                stageTicks = 0;
                // Still staring in: something briefly stands behind the viewer.
                if (!turned) {
                    // The spot 1.4 blocks behind the viewer along the horizontal look direction.
                    Vec3 behindYou = viewer.m_20182_().m_82546_(Motion.flatLook(viewer).m_82490_(1.4));
                    double y = WorldUtil.groundY(level, behindYou.f_82479_, behindYou.f_82481_, viewer.m_20186_() - 1, 2);
                    // groundY gives NaN when no ground is found, and then no figure is spawned.
                    if (!Double.isNaN(y)) {
                        behind = Motion.spawnUnknown(level, new Vec3(behindYou.f_82479_, y, behindYou.f_82481_),
                                Apparition.UNKNOWN_FRONT, ApparitionAnim.TILT_FADE, viewer);
                    }
                }
                StoryText.you(viewer, "you.mulberry_county.mirror_nothing");
            }
            case 1 -> {
                // The figure stays for at most about 45 ticks of stage 1.
                if (behind != null && stageTicks > 45) {
                    StoryEntities.release(behind);
                    behind = null;
                }
                // Looking back at the mirror, or waiting long enough, cracks it.
                if ((stageTicks > 25 && Gaze.isLookingAt(viewer, centre, 0.6)) || stageTicks > 200) {
                    setState(level, mirror, false, true);
                    level.m_5594_(null, mirror, SoundEvents.f_11983_, SoundSource.BLOCKS, 1f, 0.8f);
                    StoryAudio.stop(viewer, StorySound.HEARTBEAT);
                    StoryText.you(viewer, "you.mulberry_county.mirror_cracked");
                    V1.setFlag(story, "mirrorCracked", true);
                    Advancements.award(viewer, "mirror");
                    stage = 2;
                    stageTicks = 0;
                }
            }
            default -> {
                // Stage 2 returns here and skips the 600-tick cap, ending 20 ticks after the
                // crack.
                return stageTicks < 20;
            }
        }
        // 20 * 30 = 600 ticks, which is 30 seconds at the standard 20 ticks per second.
        return ticks < 20 * 30;
    }

    @Override
    public void dispose(ServerPlayer lead) {
        StoryEntities.release(behind);
        behind = null;
        StoryAudio.stop(viewer, StorySound.HEARTBEAT);
        // In stages 1 and 2 the mirror state is left as is, so a crack stays.
        if (stage == 0) {
            // Stopped while the face was still showing: reset the mirror.
            setState(viewer.m_284548_(), mirror, false, false);
        }
    }
}
