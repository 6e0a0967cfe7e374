/*
 * Spawns Unknown on the ground a fixed distance ahead of the player, then on each tick glides it
 * toward the player so the gap closes over the length of the closing sound. When that time runs
 * out, or Unknown comes within 0.9 blocks horizontally, every living group member in the player's
 * dimension is killed, once. Instances exist only through start; tick is then called once per
 * tick, and dispose releases the entity.
 */
package com.quanevio.mulberry_county.story.encounter;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryDamage;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Phase Five. Unknown appears some distance ahead of the player, in their flat look direction, and closes in
 * until the sequence ends.
 */
public final class EndingSequence {

    /**
     * The length of the closing sound.
     */
    public static final int DURATION_TICKS = StorySound.FLAT_BOOK_CLOSED.durationTicks();

    /**
     * Horizontal distance ahead of the player, along the flat look direction, at which Unknown
     * spawns.
     */
    private static final double START_DISTANCE = 34.0;

    @Nullable private UnknownEntity unknown;
    private int ticks;
    /**
     * Latches after the first kill so that later ticks never kill again.
     */
    private boolean killed;

    private EndingSequence() {
    }

    public static EndingSequence start(ServerPlayer player, PlayerStory story, StorySession session) {
        EndingSequence ending = new EndingSequence();

        session.sendState(player, ClientMode.ENDING, DURATION_TICKS, Apparition.NONE, false, false);

        ServerLevel level = player.m_284548_();
        Vec3 dir = Motion.flatLook(player);
        double x = player.m_20185_() + dir.f_82479_ * START_DISTANCE;
        double z = player.m_20189_() + dir.f_82481_ * START_DISTANCE;

        // On the ground, not floating; falls back to the player's height if no ground is found.
        double y = WorldUtil.groundY(level, x, z, player.m_20186_(), 2);
        ending.unknown = Motion.spawnUnknown(
                level,
                new Vec3(x, Double.isNaN(y) ? player.m_20186_() : y, z),
                Apparition.UNKNOWN_FULL_BODY,
                ApparitionAnim.FADE_IN,
                player
        );
        return ending;
    }

    public void tick(ServerPlayer player, PlayerStory story, StorySession session) {
        ticks++;
        // Stays at MAX_VALUE when Unknown is gone or in another dimension, so only the timer can
        // then trigger the kill.
        double closest = Double.MAX_VALUE;

        if (unknown != null && !unknown.m_213877_() && unknown.m_9236_() == player.m_9236_()) {
            // Switches to the hunting animation once, on the tick the fade-in ends.
            if (ticks == ApparitionGeometry.FADE_IN_TICKS) {
                unknown.setAnim(ApparitionAnim.HUNT);
            }

            Vec3 unknownPos = unknown.m_20182_();
            Vec3 target = player.m_20182_();
            // Horizontal distance only; height differences are ignored.
            closest = Math.sqrt(
                    Math.pow(target.f_82479_ - unknownPos.f_82479_, 2.0)
                            + Math.pow(target.f_82481_ - unknownPos.f_82481_, 2.0)
            );

            // Close the gap over the time that is left.
            int remaining = DURATION_TICKS - ticks;
            // Aims to stop 0.8 blocks short when time is up: with 20.8 blocks and 100 ticks left,
            // the step is 0.2. It never goes below 0.02, takes the whole gap once no time remains,
            // and is capped at 1.2 per tick below.
            double step = remaining > 0 ? Math.max(0.02, (closest - 0.8) / remaining) : closest;
            Motion.glide(unknown, target, Math.min(step, 1.2));
        }

        if (!killed && (ticks >= DURATION_TICKS || closest < 0.9)) {
            killed = true;
            // Kill every living group member in the same dimension.
            for (ServerPlayer member : StoryGroups.members(player)) {
                if (member.m_6084_() && member.m_9236_() == player.m_9236_()) {
                    StoryDamage.kill(member, ModKeys.UNKNOWN_DAMAGE);
                }
            }
        }
    }

    public int ticks() {
        return ticks;
    }

    /**
     * After dispose, tick only counts time, so the timed kill still fires.
     */
    public void dispose() {
        StoryEntities.release(unknown);
        unknown = null;
    }
}
