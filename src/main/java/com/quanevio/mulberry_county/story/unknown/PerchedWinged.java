/*
 * Searches up to 24 random columns for a perch. After that, each update either counts how long the
 * figure's chest stays in view or plays out the take-off. The perch must be the top block of one
 * of four block tags, sit 5 to 30 above the player, be dim, lie at least 40 degrees off the look
 * direction, and be in line of sight. Once set, flying is never cleared, so every later update
 * goes to the take-off branch until finish().
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * A winged figure perched on a high, dark block above the player. Once it has been in
 * view for a while, or the player comes close, it takes off with wing sounds rising.
 */
public final class PerchedWinged extends AmbientAppearance {

    private static final int SEEN_TICKS = 20;

    private boolean flying;
    private int flyTicks;
    private int seen;

    private PerchedWinged(UnknownEntity unknown) {
        super(unknown);
    }

    @Nullable
    public static PerchedWinged tryStart(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2;
            // The distance is uniform from 18 up to, but not including, 32 blocks.
            double distance = 18.0 + random.m_188500_() * 14.0;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            // Skips columns whose block is not loaded before the heightmap is read.
            if (!level.m_46749_(new BlockPos(x, (int) player.m_20186_(), z))) {
                continue;
            }
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
            // The perch is the block one below the MOTION_BLOCKING heightmap value top, and the
            // spawn point sits at top itself.
            BlockPos perch = new BlockPos(x, top - 1, z);
            BlockState perched = level.m_8055_(perch);
            boolean onSomethingHigh = perched.m_204336_(BlockTags.f_13035_) || perched.m_204336_(BlockTags.f_13106_)
                    || perched.m_204336_(BlockTags.f_13030_) || perched.m_204336_(BlockTags.f_13031_);
            if (!onSomethingHigh || top < player.m_20186_() + 5 || top > player.m_20186_() + 30) {
                continue;
            }
            Vec3 spot = new Vec3(x + 0.5, top, z + 0.5);
            if (WorldUtil.blockLight(level, BlockPos.m_274446_(spot)) > AmbientAppearance.SPAWN_LIGHT_LIMIT
                    || Gaze.angleTo(player, spot.m_82520_(0, 1, 0)) < 40.0) {
                continue;
            }
            if (!Gaze.canSee(level, player.m_146892_(), spot.m_82520_(0, 1, 0))) {
                continue;
            }
            UnknownEntity unknown = Motion.spawnUnknown(level, spot, Apparition.WINGED,
                    ApparitionAnim.PERCH, player);
            Direction facing = Direction.m_122366_(spot.f_82479_ - player.m_20185_(), 0,
                    spot.f_82481_ - player.m_20189_());
            // Falls back to NORTH whenever m_122479_ rejects the axis of the computed direction.
            unknown.setFacing(facing.m_122434_().m_122479_() ? facing : Direction.NORTH);
            return new PerchedWinged(unknown);
        }
        return null;
    }

    @Override
    protected boolean update(ServerPlayer player, boolean mustLeave) {
        if (flying) {
            flyTicks++;
            // Plays a wing sound at flyTicks 1, 10, 19, 28, 37 and 46, six in all. Each one is
            // placed 0.05 per tick higher, from 1.55 up to 3.8 above the figure.
            if (flyTicks % 9 == 1 && flyTicks < 50) {
                StoryAudio.vanillaAt(player, SoundEvents.f_12230_,
                        unknown.m_20182_().m_82520_(0, 1.5 + flyTicks * 0.05, 0), 1.2f, 0.55f);
            }
            // Because of short-circuiting, finish() is called only once flyTicks passes
            // TAKE_OFF_TICKS. Until then the update returns true.
            return flyTicks <= ApparitionGeometry.TAKE_OFF_TICKS || finish();
        }
        Vec3 chest = unknown.m_20182_().m_82520_(0, 0.9, 0);
        // Each in-view update adds one and each other update takes one away, never below 0, so
        // take-off needs 20 net updates in view. A player whose gaze flickers on and off every
        // other update never gets there.
        seen = Gaze.isInView(player, chest, 25.0) ? seen + 1 : Math.max(0, seen - 1);
        if (seen >= SEEN_TICKS || mustLeave || tooBright() || unknown.m_20270_(player) < 9.0) {
            flying = true;
            unknown.setAnim(ApparitionAnim.TAKE_OFF);
            return true;
        }
        // The timeout comes after the take-off test, so a figure triggered on the same update
        // still flies off.
        if (ticks > 1800) {
            return finish();
        }
        return true;
    }
}
