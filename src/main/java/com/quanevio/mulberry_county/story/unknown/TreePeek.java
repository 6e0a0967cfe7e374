/*
 * Searches up to 40 random columns 15 to 27 blocks from the player for a log trunk at least three
 * logs tall, resting on something below and dark near its base, whose peek point the player can
 * see but that lies at least 50 off their view direction. It then spawns an Unknown body anchored
 * to that base. Each update advances a four-state machine: lean out, peek, retreat, then stay
 * hidden for HIDDEN_TICKS before finishing. Being looked at long enough, a close player, having to
 * leave, brightness or a long run moves leaning or peeking into retreat, and flee does the same
 * after a shriek.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Peek out from a tree trunk. It leans out, lingers, and retreats behind the
 * trunk once it is noticed, approached or lit.
 */
public final class TreePeek extends AmbientAppearance {
    /**
     * Consecutive update ticks the player must look at the head before it retreats; any tick
     * without looking resets the count to zero.
     */
    private static final int NOTICE_TICKS = 8;
    /**
     * Horizontal radius around the trunk centre inside which the player counts as crowding; it is
     * compared squared, so 12 becomes 144.
     */
    private static final double NOTICE_DISTANCE = 12;
    private static final int HIDDEN_TICKS = 40;
    /**
     * Cap on the inherited ticks counter while leaning or peeking; past 1200 it retreats even if
     * unnoticed.
     */
    private static final int MAX_PEEK_TICKS = 1200;

    private enum State { LEAN, PEEK, RETREAT, HIDDEN }

    /**
     * Holds the lowest log of the column found in tryStart, not its top.
     */
    private final BlockPos trunk;
    private State state = State.LEAN;
    private int stateTicks;
    private int noticed;

    private TreePeek(UnknownEntity unknown, BlockPos trunk) {
        super(unknown);
        this.trunk = trunk;
    }

    @Nullable
    public static TreePeek tryStart(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        Vec3 eye = player.m_146892_();

        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            // 15 plus up to 12, so candidate columns lie 15 to 27 blocks away horizontally.
            double distance = 15.0 + random.m_188500_() * 12.0;
            int tx = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int tz = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            if (!level.m_46749_(new BlockPos(tx, (int) player.m_20186_(), tz))) continue;

            // The heightmap gives the height just above the highest motion-blocking non-leaf
            // block, so top - 1 is the block that must be a log.
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
            if (!WorldUtil.isLog(level.m_8055_(new BlockPos(tx, top - 1, tz)))) continue; // no log trunk on top

            // The trunk base: follow continuous log down, at most 23 blocks.
            int y = top - 1;
            while (y > top - 24 && WorldUtil.isLog(level.m_8055_(new BlockPos(tx, y - 1, tz)))) y--;
            BlockPos base = new BlockPos(tx, y, tz);
            // The trunk spans y to top - 1, so top - y logs; for example top 70 and base 68 gives
            // 2 and is rejected.
            if (top - y < 3) continue;
            // The base must sit within 10 blocks vertically of the player's feet.
            if (Math.abs(base.m_123342_() - player.m_20186_()) > 10) continue;
            if (level.m_8055_(base.m_7495_()).m_60812_(level, base.m_7495_()).m_83281_()) continue; // hovering logs
            // Light is sampled two blocks above the base, the same spot tooBright checks later.
            if (WorldUtil.blockLight(level, base.m_6630_(2)) > AmbientAppearance.SPAWN_LIGHT_LIMIT) continue; // no trees in torch light

            // Picks at random which side of the trunk the figure leans out of, as +1 or -1.
            int side = random.m_188499_() ? 1 : -1;
            Vec3 peek = ApparitionGeometry.treePeekPosition(base, base.m_123342_(), eye.f_82479_, eye.f_82481_, side, 1.0)
                    .m_82520_(0, 0.5, 0);
            if (!Gaze.canSee(level, eye, peek)) continue;
            if (Gaze.angleTo(player, peek) < 50) continue; // never just pop out in front of the player

            // The body stands at the centre of the base column rather than the peek point; anchor
            // and side let the geometry place the lean.
            UnknownEntity body = Motion.spawnUnknown(level,
                            new Vec3(tx + 0.5, base.m_123342_(), tz + 0.5), Apparition.UNKNOWN_TREE,
                            ApparitionAnim.TREE_LEAN_OUT, player);
            body.setAnchor(base);
            body.setSide(side);
            body.setAnim(ApparitionAnim.TREE_LEAN_OUT);
            return new TreePeek(body, base);
        }
        return null;
    }

    @Override
    protected boolean update(ServerPlayer player, boolean mustLeave) {
        stateTicks++;
        switch (state) {
            case LEAN, PEEK -> {
                // LEAN and PEEK share one branch so the noticing checks run in both; the switch to
                // PEEK happens first within the same tick.
                if (state == State.LEAN && stateTicks >= ApparitionGeometry.TREE_LEAN_TICKS) {
                    state = State.PEEK;
                    stateTicks = 0;
                    unknown.setAnim(ApparitionAnim.TREE_PEEK);
                }
                // Noticing works from leaning too.
                Vec3 head = unknown.visualFor(player.m_146892_()).center();
                noticed = Gaze.isLookingAt(player, head, 0.4) ? noticed + 1 : 0;
                double dx = player.m_20185_() - (trunk.m_123341_() + 0.5);
                double dz = player.m_20189_() - (trunk.m_123343_() + 0.5);
                boolean crowding = dx * dx + dz * dz < NOTICE_DISTANCE * NOTICE_DISTANCE;
                // Once in RETREAT this branch stops running, so the retreat cannot be restarted by
                // later checks.
                if (noticed >= NOTICE_TICKS || crowding || mustLeave || tooBright() || ticks > MAX_PEEK_TICKS) {
                    state = State.RETREAT;
                    stateTicks = 0;
                    unknown.setAnim(ApparitionAnim.TREE_RETREAT);
                }
            }
            case RETREAT -> {
                if (stateTicks >= ApparitionGeometry.TREE_RETREAT_TICKS) {
                    state = State.HIDDEN;
                    stateTicks = 0;
                    unknown.setAnim(ApparitionAnim.TREE_HIDDEN);
                }
            }
            case HIDDEN -> {
                // Returns finish()'s result instead of true, handing the end decision to the base
                // class.
                if (stateTicks >= HIDDEN_TICKS) return finish();
            }
        }
        return true;
    }

    @Override
    protected void flee(ServerPlayer player) {
        shriek(player);
        // A shriek plays in every state, but only leaning or peeking is cut short; retreat and
        // hiding keep their own timers.
        if (state == State.LEAN || state == State.PEEK) {
            state = State.RETREAT;
            stateTicks = 0;
            unknown.setAnim(ApparitionAnim.TREE_RETREAT);
        }
    }

    @Override
    protected boolean tooBright() {
        // Uses LIGHT_LIMIT at the trunk, while tryStart compared the same spot against
        // SPAWN_LIGHT_LIMIT.
        return WorldUtil.blockLight(unknown.m_9236_(), trunk.m_6630_(2)) > AmbientAppearance.LIGHT_LIMIT;
    }
}
