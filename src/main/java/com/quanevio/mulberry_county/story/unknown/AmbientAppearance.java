/*
 * Runs the shared lifecycle of one short appearance around a single apparition entity, driven by
 * one tick call per server tick. Each tick first drops the appearance if the entity is gone, in
 * another level or more than 96 blocks from the player. It then either counts down an active flee
 * or checks the flashlight, and otherwise hands control to the subclass update. A steady
 * flashlight gaze triggers flee at most once per appearance. The base flee switches later ticks to
 * the flee countdown, which ends in finish; subclasses that override flee without starting it keep
 * running through update.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionEntity;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.item.FlashlightBeams;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.county.SpineColumns;
import com.quanevio.mulberry_county.world.WorldUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Base for the short, self-contained Unknown appearances. Subclasses supply
 * {@link #update} and may override the flee and brightness hooks.
 */
public abstract class AmbientAppearance {

    /**
     * Block light above this at the feet or two blocks up makes tooBright true; it is looser than
     * the spawn limit, so a spawn may later get somewhat brighter before this trips.
     */
    public static final int LIGHT_LIMIT = 5;
    /** Maximum block light allowed at an appearance's spawn point. */
    public static final int SPAWN_LIGHT_LIMIT = 3;
    /**
     * Consecutive lit-and-looked-at ticks needed before the flee reaction.
     */
    public static final int FLASHLIGHT_TICKS = 5;

    /**
     * Null after dismissNow, so later calls must not use it.
     */
    protected ApparitionEntity unknown;
    /**
     * Counts every tick since start, flee ticks included; the first tick sees 1.
     */
    protected int ticks;
    private int flashTicks;
    /**
     * -1 means not fleeing; from 0 it counts ticks since the base flee began.
     */
    private int fleeTicks = -1;
    private boolean reacted;

    protected AmbientAppearance(final ApparitionEntity unknown) {
        this.unknown = unknown;
    }

    /**
     * Advances one tick. Returns false once the appearance is done and already
     * dissolved (do not touch {@link #entity()} afterwards).
     */
    public final boolean tick(final ServerPlayer player, final boolean mustLeave) {
        // The distance is compared squared, so 96.0 * 96.0 is a 96-block radius.
        if (this.unknown == null || this.unknown.m_213877_() || this.unknown.m_9236_() != player.m_9236_()
                || this.unknown.m_20280_(player) > 96.0 * 96.0) {
            this.dismissNow();
            return false;
        }
        ++this.ticks;
        // While fleeing, update is skipped: with a duration of 20, ticks 1 to 20 return true and
        // tick 21 calls finish, which dismisses and returns false.
        if (this.fleeTicks >= 0) {
            ++this.fleeTicks;
            return this.fleeTicks <= this.fleeDuration() || this.finish();
        }
        if (!this.reacted && this.flashlightOn(player)) {
            this.reacted = true;
            this.flee(player);
            // An overriding flee may dismiss the entity; stop before update touches it.
            if (this.unknown == null) {
                return false;
            }
        }
        // Only the base flee sets fleeTicks here; overrides that leave it at -1 fall through to
        // update on the same tick.
        return (this.fleeTicks >= 0) || this.update(player, mustLeave);
    }

    /** Per-tick behaviour; returns false once the appearance has finished. */
    protected abstract boolean update(ServerPlayer player, boolean mustLeave);

    private boolean flashlightOn(final ServerPlayer player) {
        // Beam off or over 30 blocks away resets the run.
        if (!FlashlightBeams.isShining(player) || player.m_20270_(this.unknown) > 30.0) {
            this.flashTicks = 0;
            return false;
        }
        Vec3 visual = this.unknown.visualFor(player.m_146892_()).center();
        if (Gaze.isLookingAt(player, visual, 1.0)) {
            // With a limit of 5, the fifth consecutive looked-at tick returns true; one tick
            // looking away resets to 0.
            return ++this.flashTicks >= FLASHLIGHT_TICKS;
        }
        this.flashTicks = 0;
        return false;
    }

    /** Reaction to being lit: flee. Most appearances flee; override to vary. */
    protected void flee(final ServerPlayer player) {
        this.fleeTicks = 0;
        this.unknown.setAnim(ApparitionAnim.FLEE);
        this.shriek(player);
        this.leaveMark(player, 0.5f);
    }

    protected void shriek(final ServerPlayer player) {
        // Plays 1.5 blocks above the entity's feet with pitch drawn from 0.9 up to 1.1.
        StoryAudio.at(player, StorySound.UNKNOWN_SHRIEK,
                this.unknown.m_20182_().m_82520_(0.0, 1.5, 0.0), 1.0f,
                0.9f + player.m_217043_().m_188501_() * 0.2f);
    }

    public boolean hasReacted() {
        return this.reacted;
    }

    protected int fleeDuration() {
        return ApparitionGeometry.FLEE_TICKS;
    }

    public boolean isFleeing() {
        return this.fleeTicks >= 0;
    }

    protected void leaveMark(final ServerPlayer player, final float chance) {
        // A chance of 0.5 grows a column about half the time, at the entity's block position.
        if (this.unknown != null && player.m_217043_().m_188501_() < chance) {
            SpineColumns.grow(player, this.unknown.m_20183_(), player.m_217043_());
        }
    }

    protected boolean tooBright() {
        BlockPos pos = this.unknown.m_20183_();
        return WorldUtil.blockLight(this.unknown.m_9236_(), pos) > LIGHT_LIMIT
                || WorldUtil.blockLight(this.unknown.m_9236_(), pos.m_6630_(2)) > LIGHT_LIMIT;
    }

    public void dismissNow() {
        StoryEntities.release(this.unknown);
        this.unknown = null;
    }

    /**
     * Returns false so update code can end with return this.finish().
     */
    protected boolean finish() {
        this.dismissNow();
        return false;
    }

    /** The spawned unknown, or null once dismissed. */
    public ApparitionEntity entity() {
        return this.unknown;
    }
}
