/*
 * Stages an apparition in a door of the player's home while the player is inside. tryStart scans
 * the house bounds, widened by one block on x and z, for door lower halves 5 to 14 blocks away and
 * near the player's height, placed well off the player's view but visible; it picks one at random,
 * opens it if closed and spawns the figure there. update holds a watch state until the figure is
 * looked at long enough, approached, told to leave or timed out, then a gone state that slams the
 * door shut on tick 15 and finishes on tick 18. The flashlight reaction also jumps to the gone
 * state, so the slam still follows.
 */
package com.quanevio.mulberry_county.story.unknown;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.house.House;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * A dark shape that appears in a door of the player's home, opening it, while
 * the player is inside. It does not walk in. Watched long enough it fades,
 * approached it flees with a shriek, and the door then slams shut.
 */
public final class DoorwayWatch extends AmbientAppearance {

    /**
     * Looked-at ticks needed, counted in total rather than consecutively.
     */
    private static final int SEEN_TICKS = 14;
    private static final double TOO_CLOSE = 3.0;
    /**
     * 20 * 60 ticks, counted from the spawn.
     */
    private static final int MAX_WATCH_TICKS = 20 * 60;

    private enum State { WATCH, GONE }

    /**
     * Lower half of the chosen door; both the slam and door() use it.
     */
    private final BlockPos door;
    private State state = State.WATCH;
    private int stateTicks;
    /**
     * Never reset, so short glances add up.
     */
    private int seen;

    private DoorwayWatch(final UnknownEntity unknown, final BlockPos door) {
        super(unknown);
        this.door = door;
    }

    @Nullable
    public static DoorwayWatch tryStart(final ServerPlayer player) {
        House home = StoryManager.session(player).county.home(player);
        if (home == null || !home.isInside(player.m_20183_())) {
            return null;
        }
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        List<BlockPos> doors = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Widened by one block on x and z to catch doors in the outer walls; y is not widened.
        for (int x = home.minX() - 1; x <= home.maxX() + 1; ++x) {
            for (int y = home.minY(); y <= home.maxY(); ++y) {
                for (int z = home.minZ() - 1; z <= home.maxZ() + 1; ++z) {
                    p.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(p);
                    // Only lower halves in the tested block tag pass, so each door is counted
                    // once.
                    if (!(state.m_60734_() instanceof DoorBlock)
                            || !state.m_204336_(BlockTags.f_13095_)
                            || state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) {
                        continue;
                    }
                    Vec3 at = Vec3.m_82539_(p);
                    double dist = at.m_82554_(player.m_20182_());
                    // Uses the player's feet and a door block height within two of the player's
                    // block.
                    if (dist < 5.0 || dist > 14.0 || Math.abs(p.m_123342_() - player.m_146904_()) > 2) {
                        continue;
                    }
                    Vec3 face = at.m_82520_(0.0, Apparition.UNKNOWN_FRONT.height() * 0.8, 0.0);
                    // At least 60 degrees off the look, so the door opens out of the player's
                    // view.
                    if (Gaze.angleTo(player, face) < 60.0) {
                        continue;
                    }
                    if (Gaze.canSee(level, eye, face.m_82520_(0.0, -0.2, 0.0))) {
                        // Copied because p is rewritten on every pass.
                        doors.add(p.m_7949_());
                    }
                }
            }
        }
        if (doors.isEmpty()) {
            return null;
        }
        BlockPos door = doors.get(player.m_217043_().m_188503_(doors.size()));
        BlockState state = level.m_8055_(door);
        // Opens the door only if it is closed.
        if (state.m_60734_() instanceof DoorBlock doorBlock && !doorBlock.m_52815_(state)) {
            doorBlock.m_153165_(player, level, state, door, true);
        }
        UnknownEntity entity = Motion.spawnUnknown(level, Vec3.m_82539_(door),
                Apparition.UNKNOWN_FRONT, ApparitionAnim.FADE_IN, player);
        entity.setSide(player.m_217043_().m_188499_() ? 1 : -1);
        return new DoorwayWatch(entity, door);
    }

    @Override
    protected boolean update(final ServerPlayer player, final boolean mustLeave) {
        ++this.stateTicks;
        switch (this.state) {
            case WATCH:
                Vec3 face = this.unknown.m_20182_().m_82520_(0.0, Apparition.UNKNOWN_FRONT.height() * 0.8, 0.0);
                // Keeps the count when the player looks away, so 14 looked-at ticks in any spread
                // end the watch.
                this.seen = Gaze.isLookingAt(player, face, 0.5) ? this.seen + 1 : this.seen;
                boolean close = this.unknown.m_20270_(player) < TOO_CLOSE;
                if (this.seen >= SEEN_TICKS || close || mustLeave || this.ticks > MAX_WATCH_TICKS) {
                    this.state = State.GONE;
                    this.stateTicks = 0;
                    // Being close gives a shrieking flee; every other trigger gives a quiet fade.
                    this.unknown.setAnim(close ? ApparitionAnim.FLEE : ApparitionAnim.FADE_OUT);
                    if (close) {
                        this.shriek(player);
                    }
                }
                break;
            case GONE:
                // stateTicks is 1 on the first gone tick, so the slam lands on tick 15 and finish
                // on tick 18.
                if (this.stateTicks == 15) {
                    this.slam(player);
                }
                if (this.stateTicks > 17) {
                    return this.finish();
                }
                break;
        }
        return true;
    }

    private void slam(final ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(this.door);
        if (!(state.m_60734_() instanceof DoorBlock doorBlock)) {
            return;
        }
        // Skips the slam if the door has been closed or the player stands within 1.5 blocks of its
        // centre; the sound plays at the centre of the upper half.
        if (doorBlock.m_52815_(state) && player.m_20182_().m_82554_(Vec3.m_82539_(this.door)) > 1.5) {
            doorBlock.m_153165_(player, level, state, this.door, false);
            StoryAudio.at(player, StorySound.DOOR_SLAM, Vec3.m_82512_(this.door.m_7494_()), 1.0f, 1.0f);
        }
    }

    @Override
    protected void flee(final ServerPlayer player) {
        this.shriek(player);
        this.state = State.GONE;
        this.stateTicks = 0;
        this.unknown.setAnim(ApparitionAnim.FLEE);
    }

    public BlockPos door() {
        return this.door;
    }
}
