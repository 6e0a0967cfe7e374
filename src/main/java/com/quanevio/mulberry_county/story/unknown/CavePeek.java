/*
 * Sets up an apparition peeking around a solid three-block column underground and runs its lean,
 * peek, retreat and hidden poses. tryStart samples random spots 7 to 15 blocks away at up to two
 * blocks above or below the player, and keeps the first column whose far side has room to stand
 * and whose fully leaned pose is visible, dark and well off the player's line of sight while the
 * hidden pose is blocked. update advances a four-state machine with its own tick counter, reset on
 * every change of state, and ends with finish after the hidden pose. A flashlight reaction here
 * shrieks and starts the retreat instead of the base flee countdown.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * An Unknown leaning out from behind a solid column in a dark cave. If the
 * player stares at it or comes too close, it retreats behind the column and
 * is gone. Left alone it peeks for a while and then retracts on its own.
 * It never advances toward the player.
 */
public final class CavePeek extends AmbientAppearance {

    /**
     * Consecutive ticks of being looked at before it retreats.
     */
    private static final int NOTICE_TICKS = 8;
    /**
     * Measured from the player's feet to the centre of the column's base block.
     */
    private static final double NOTICE_DISTANCE = 6.0;
    /**
     * Ticks spent in the hidden pose before the appearance ends.
     */
    private static final int HIDDEN_TICKS = 40;
    /** Safety limit so an undisturbed peek can never linger. */
    private static final int MAX_PEEK_TICKS = 20 * 60;

    /**
     * Runs in this order only; LEAN and PEEK share the notice checks.
     */
    private enum State { LEAN, PEEK, RETREAT, HIDDEN }

    /**
     * Base block of the column, used for the distance, anchor and light checks.
     */
    private final BlockPos corner;
    private State state = State.LEAN;
    private int stateTicks;
    /**
     * Reset to 0 whenever the player looks away.
     */
    private int noticed;

    private CavePeek(final UnknownEntity unknown, final BlockPos corner) {
        super(unknown);
        this.corner = corner;
    }

    @Nullable
    public static CavePeek tryStart(final ServerPlayer player) {
        if (!WorldUtil.isUnderground(player)) {
            return null;
        }
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        Vec3 eye = player.m_146892_();
        // Up to 80 random directions, each tried at heights from two above to two below the
        // player, top first; the first spot that passes wins.
        for (int i = 0; i < 80; ++i) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double dist = 7.0 + random.m_188500_() * 8.0;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * dist);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * dist);
            for (int dy = 2; dy >= -2; --dy) {
                BlockPos base = new BlockPos(x, player.m_146904_() + dy, z);
                if (!level.m_46749_(base) || !CavePeek.column(level, base)) {
                    continue;
                }
                // Horizontal direction from the eye to the column, so stand is the block just past
                // the column on the player's far side.
                Direction away = Direction.m_122366_(
                        base.m_123341_() + 0.5 - eye.f_82479_, 0.0,
                        base.m_123343_() + 0.5 - eye.f_82481_);
                BlockPos stand = base.m_121945_(away);
                // The stand spot needs two open blocks over a non-open floor block.
                if (!WorldUtil.isOpen(level, stand) || !WorldUtil.isOpen(level, stand.m_7494_())
                        || WorldUtil.isOpen(level, stand.m_7495_())) {
                    continue;
                }
                int side = random.m_188499_() ? 1 : -1;
                // Lean 1.0 is fully out and 0.0 fully hidden; both are raised to the middle of the
                // figure's height.
                Vec3 out = ApparitionGeometry.treePeekPosition(
                        base, base.m_123342_(), eye.f_82479_, eye.f_82481_, side, 1.0)
                        .m_82520_(0.0, Apparition.UNKNOWN_TREE.height() * 0.5, 0.0);
                Vec3 hidden = ApparitionGeometry.treePeekPosition(
                        base, base.m_123342_(), eye.f_82479_, eye.f_82481_, side, 0.0)
                        .m_82520_(0.0, Apparition.UNKNOWN_TREE.height() * 0.5, 0.0);
                // The out pose must sit in an open block, be visible, be at least 50 degrees off
                // the player's view and be dark, while the hidden pose must be blocked by the
                // column.
                if (!WorldUtil.isOpen(level, BlockPos.m_274446_(out))
                        || !Gaze.canSee(level, eye, out)
                        || Gaze.canSee(level, eye, hidden)
                        || Gaze.angleTo(player, out) < 50.0
                        || WorldUtil.blockLight(level, BlockPos.m_274446_(out)) > AmbientAppearance.SPAWN_LIGHT_LIMIT) {
                    continue;
                }
                // x + 0.5 and z + 0.5 are the centre of the column's base block.
                UnknownEntity entity = Motion.spawnUnknown(level,
                        new Vec3(x + 0.5, base.m_123342_(), z + 0.5), Apparition.UNKNOWN_TREE,
                        ApparitionAnim.TREE_LEAN_OUT, player);
                // Anchor and side are given to the entity to match the side used for the pose
                // checks above.
                entity.setAnchor(base);
                entity.setSide(side);
                entity.setAnim(ApparitionAnim.TREE_LEAN_OUT);
                return new CavePeek(entity, base);
            }
        }
        return null;
    }

    private static boolean column(final ServerLevel level, final BlockPos base) {
        // Each of the three blocks from the base up must be non-open and pass the block state
        // test; any failure rejects the column.
        for (int y = 0; y < 3; ++y) {
            BlockPos p = base.m_6630_(y);
            if (WorldUtil.isOpen(level, p) || !level.m_8055_(p).m_60804_(level, p)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean update(final ServerPlayer player, final boolean mustLeave) {
        // Counts ticks in the current state only; every transition resets it.
        ++this.stateTicks;
        Vec3 eye = player.m_146892_();
        switch (this.state) {
            case LEAN:
            case PEEK:
                // After the lean finishes, the notice checks below still run on the same tick.
                if (this.state == State.LEAN && this.stateTicks >= ApparitionGeometry.TREE_LEAN_TICKS) {
                    this.state = State.PEEK;
                    this.stateTicks = 0;
                    this.unknown.setAnim(ApparitionAnim.TREE_PEEK);
                }
                Vec3 head = this.unknown.visualFor(eye).center();
                // The 0.4 tolerance is tighter than the 1.0 used for the flashlight check.
                this.noticed = Gaze.isLookingAt(player, head, 0.4) ? this.noticed + 1 : 0;
                boolean close = player.m_20182_().m_82554_(Vec3.m_82539_(this.corner)) < NOTICE_DISTANCE;
                // ticks counts from the spawn, so the limit includes the lean time.
                if (this.noticed >= NOTICE_TICKS || close || mustLeave || this.tooBright()
                        || this.ticks > MAX_PEEK_TICKS) {
                    this.retreat();
                }
                break;
            case RETREAT:
                // Once retreating, mustLeave and the other triggers are ignored; the poses just
                // play out.
                if (this.stateTicks >= ApparitionGeometry.TREE_RETREAT_TICKS) {
                    this.state = State.HIDDEN;
                    this.stateTicks = 0;
                    this.unknown.setAnim(ApparitionAnim.TREE_HIDDEN);
                }
                break;
            case HIDDEN:
                if (this.stateTicks >= HIDDEN_TICKS) {
                    // Finishing returns false, which ends the appearance.
                    return this.finish();
                }
                break;
        }
        return true;
    }

    private void retreat() {
        this.state = State.RETREAT;
        this.stateTicks = 0;
        this.unknown.setAnim(ApparitionAnim.TREE_RETREAT);
    }

    @Override
    protected void flee(final ServerPlayer player) {
        this.shriek(player);
        if (this.state == State.LEAN || this.state == State.PEEK) {
            this.retreat();
        }
    }

    @Override
    protected boolean tooBright() {
        return WorldUtil.blockLight(this.unknown.m_9236_(), this.corner.m_6630_(2)) > AmbientAppearance.LIGHT_LIMIT;
    }
}
