package com.quanevio.mulberry_county.story.encounter;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.house.WindowPeek;
import com.quanevio.mulberry_county.story.unknown.Gaze;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The window event:
 * <ol>
 *   <li>{@link Stage#HANDOFF} - a handed-off figure (if still in play) fades out.</li>
 *   <li>{@link Stage#PAUSE} - a beat of empty glass.</li>
 *   <li>{@link Stage#PEEK} - an {@link Apparition#UNKNOWN_WINDOW_FACE Unknown Window Face} rises at the glass
 *       (or at the door when the house has no window) and a cue plays.</li>
 * </ol>
 * Watching it long enough makes it {@link Stage#LUNGE lunge} (as {@link Apparition#UNKNOWN_FRONT});
 * daybreak makes it {@link Stage#LEAVING leave}.
 */
public final class WindowEvent {
    /** Three seconds of gaze (short lapses forgiven) trigger the lunge. */
    public static final int GAZE_REQUIRED_TICKS = 60;
    /** Ticks a gaze may lapse before it resets. */
    private static final int GAZE_GRACE_TICKS = 4;
    /** Pause before the peek while a handed-off figure fades out. */
    public static final int PAUSE_AFTER_OLD_MAN_TICKS = 60;
    /** Pause before the peek when nothing was handed off. */
    public static final int PAUSE_TICKS = 30;
    /** The cue re-fires at this interval while nobody is watching, up to {@link #MAX_CUES} times. */
    private static final int CUE_REPEAT_TICKS = 500;
    private static final int MAX_CUES = 3;
    /** How long the lunge holds before the event triggers. */
    private static final int LUNGE_HOLD_TICKS = 14;
    /** How far the face eases back once watched, when there is room behind the anchor. */
    public static final double RECEDE_DISTANCE = 0.85D;
    public static final int RECEDE_TICKS = 36;
    /** Offset the face outward from the wall face, in front of the recessed glass plane. */
    public static final double GLASS_OFFSET = 0.62D;
    /** Door face eye height above the door block's centre in the door fallback. */
    private static final double DOOR_EYE_HEIGHT = 1.55D;

    /** What one tick of the event decided. */
    public enum Result {CONTINUE, TRIGGERED, ABORTED }

    private enum Stage {HANDOFF, PAUSE, PEEK, LUNGE, LEAVING }

    private final ServerLevel level;
    private final House house;
    private final WindowPeek peek;
    private final boolean doorFallback;
    /** Where the face sits. */
    private final Vec3 facePos;
    /** The glass block nearest the window centre (or the door block in the fallback). */
    private final BlockPos faceAnchor;
    /** The current actor: the handed-off figure, then the window face. */
    @Nullable private UnknownEntity unknown;
    private Stage stage;
    private int stageTicks;
    /** Delay before the peek begins. */
    private final int pauseTicks;
    private int gazeTicks;
    private int missTicks;
    private int sinceCue;
    private int cues;
    /** How far the head recedes (0 when the space behind the anchor is blocked). */
    private double recedeDistance;
    /**
     * -1 means the recede has not started.
     */
    private int recedeTicks = -1;

    private WindowEvent(ServerLevel level, House house, WindowPeek peek, boolean doorFallback,
                       Vec3 facePos, BlockPos faceAnchor, @Nullable UnknownEntity handoff, int pauseTicks) {
        this.level = level;
        this.house = house;
        this.peek = peek;
        this.doorFallback = doorFallback;
        this.facePos = facePos;
        this.faceAnchor = faceAnchor;
        this.unknown = handoff;
        this.pauseTicks = pauseTicks;
        // With no handoff, the event starts in PAUSE, the only stage that runs without an actor.
        this.stage = handoff != null ? Stage.HANDOFF : Stage.PAUSE;
    }

    /**
     * Pick the window (or the nearest door as a fallback) and fade out any handed-off figure;
     * null when the house has neither.
     */
    @Nullable
    public static WindowEvent start(ServerPlayer player, PlayerStory story, StorySession session,
                                    House house, @Nullable UnknownEntity handoff) {
        ServerLevel level = player.m_284548_();
        House.WindowGroup best = nearestWindow(level, player.m_146892_(), house);
        boolean doorFallback = false;
        double size = Apparition.UNKNOWN_WINDOW_FACE.height();
        // The face is lowered by its focus offset so that its focus point, not its base, meets the
        // window centre.
        double focusDrop = size * Apparition.UNKNOWN_WINDOW_FACE.focusV();
        WindowPeek peek;
        Vec3 facePos;
        BlockPos faceAnchor;

        if (best != null) {
            peek = WindowPeek.of(best, false);
            Direction outward = best.outward();
            Vec3 center = best.center();
            // The face is pushed GLASS_OFFSET along the outward axis, in front of the glass.
            facePos = new Vec3(center.f_82479_ + outward.m_122429_() * GLASS_OFFSET,
                    center.f_82480_ - focusDrop,
                    center.f_82481_ + outward.m_122431_() * GLASS_OFFSET);
            faceAnchor = nearestGlass(best, center);
        } else {
            House.DoorInfo door = house.nearestDoor(player.m_20183_());
            if (door == null) {
                return null;
            }
            Direction outward = door.outward();
            Vec3 doorCenter = Vec3.m_82539_(door.pos());
            Vec3 outside = Vec3.m_82539_(door.outsideCell());
            peek = new WindowPeek(door.pos(), outward, 1, outside, outside,
                    outside.m_82520_(outward.m_122429_() * 0.2D, 0.0D, outward.m_122431_() * 0.2D),
                    door.knockPos());
            facePos = new Vec3(doorCenter.f_82479_ + outward.m_122429_() * GLASS_OFFSET,
                    doorCenter.f_82480_ + DOOR_EYE_HEIGHT - focusDrop,
                    doorCenter.f_82481_ + outward.m_122431_() * GLASS_OFFSET);
            faceAnchor = door.pos();
            doorFallback = true;
        }

        UnknownEntity first = handoff;
        // A handoff that reports m_213877_ is treated as absent, which also selects the shorter
        // PAUSE_TICKS.
        if (first != null && first.m_213877_()) {
            first = null;
        }
        if (first != null) {
            first.setAnim(ApparitionAnim.FADE_OUT);
        }
        int pause = first != null ? PAUSE_AFTER_OLD_MAN_TICKS : PAUSE_TICKS;
        return new WindowEvent(level, house, peek, doorFallback, facePos, faceAnchor, first, pause);
    }

    /**
     * The nearest window group, preferring groups whose outer centre is visible from the eye.
     */
    @Nullable
    public static House.WindowGroup nearestWindow(ServerLevel level, Vec3 eye, House house) {
        House.WindowGroup best = null;
        double bestDist = Double.MAX_VALUE;
        boolean bestSeen = false;
        for (House.WindowGroup group : house.windowGroups()) {
            boolean seen = Gaze.canSee(level, eye, group.outerCenter());
            double dist = eye.m_82557_(group.center());
            // A visible group always beats a hidden one, whatever the distance. Among groups with
            // the same visibility, the smaller dist wins. The first group is always taken, and
            // this returns null only when there are no groups.
            if (best == null || (seen && !bestSeen) || (seen == bestSeen && dist < bestDist)) {
                best = group;
                bestDist = dist;
                bestSeen = seen;
            }
        }
        return best;
    }

    /** The block of the group nearest the given centre. */
    private static BlockPos nearestGlass(House.WindowGroup group, Vec3 center) {
        // Seeding with get(0) requires the group to have at least one block.
        BlockPos best = group.blocks().get(0);
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : group.blocks()) {
            double dist = Vec3.m_82512_(pos).m_82557_(center);
            if (dist < bestDist) {
                bestDist = dist;
                best = pos;
            }
        }
        return best;
    }

    public House house() {
        return this.house;
    }

    /** The watched window's anchor block. */
    public BlockPos triggerWindow() {
        return this.peek.anchor();
    }

    /** Where the face sits. */
    public Vec3 facePos() {
        return this.facePos;
    }

    @Nullable
    public UnknownEntity entity() {
        return this.unknown;
    }

    /**
     * Advance one server tick.
     */
    public Result tick(ServerPlayer player, PlayerStory story, StorySession session) {
        // PAUSE is the only stage allowed to have no actor. In any other stage, a null or
        // m_213877_ actor, or the player leaving the level, ends the event.
        if (player.m_9236_() != this.level || (this.stage != Stage.PAUSE && (this.unknown == null || this.unknown.m_213877_()))) {
            dispose();
            return Result.ABORTED;
        }
        this.stageTicks++;

        // At daybreak the face leaves, unless the lunge is already under way.
        boolean daybreak = !StoryTime.isUnknownHours(player.f_8924_.m_129783_().m_46468_());
        if (daybreak && this.stage != Stage.LUNGE && this.stage != Stage.LEAVING) {
            // Daybreak during PAUSE leaves nothing to animate, so the event ends at once.
            if (this.unknown == null) {
                return Result.ABORTED;
            }

            // A risen face sinks back into the window, while a handoff figure fades.
            this.unknown.setAnim(this.stage == Stage.PEEK ? ApparitionAnim.WINDOW_SINK : ApparitionAnim.FADE_OUT);

            setStage(Stage.LEAVING);
        }

        switch (this.stage) {
            case HANDOFF -> {
                // The handoff is released on its 16th tick, since stageTicks is incremented before
                // this check.
                if (this.stageTicks > ApparitionGeometry.FADE_OUT_TICKS) {
                    StoryEntities.release(this.unknown);
                    this.unknown = null;
                    setStage(Stage.PAUSE);
                }
            }
            case PAUSE -> {
                // After a handoff, this pause is counted from zero again, on top of the handoff's
                // 16 ticks.
                if (this.stageTicks >= this.pauseTicks) {
                    beginPeek(player);
                }
            }
            case PEEK -> {
                boolean locked = tickGaze(player);
                tickRecede();
                if (locked) {
                    lunge(player);
                }
            }
            case LUNGE -> {
                // The entity is released before TRIGGERED is returned, so entity() is null
                // afterwards.
                if (this.stageTicks >= LUNGE_HOLD_TICKS) {
                    StoryEntities.release(this.unknown);
                    this.unknown = null;
                    return Result.TRIGGERED;
                }
            }
            case LEAVING -> {
                // Give the leaving animation time to play, then dispose of the entity.
                if (this.stageTicks >= 40) {
                    dispose();
                    return Result.ABORTED;
                }
            }
        }
        return Result.CONTINUE;
    }

    private void setStage(Stage next) {
        this.stage = next;
        this.stageTicks = 0;
    }

    private void beginPeek(ServerPlayer player) {
        setStage(Stage.PEEK);
        this.unknown = Motion.spawnUnknown(this.level, this.facePos, Apparition.UNKNOWN_WINDOW_FACE,
                ApparitionAnim.WINDOW_RISE, player);
        this.unknown.setAnchor(this.faceAnchor);
        this.unknown.setFacing(this.peek.outward());
        this.unknown.setSide(1);
        // the head may only recede when the block outside the anchor has no collision
        BlockPos behind = this.faceAnchor.m_121945_(this.peek.outward());
        // If the check on the block behind fails, the distance is 0 and tickRecede never starts.
        this.recedeDistance = this.level.m_8055_(behind).m_60812_(this.level, behind).m_83281_() ? RECEDE_DISTANCE : 0.0D;
        this.recedeTicks = -1;
        StoryAudio.at(player, StorySound.UNKNOWN_AT_WINDOW, this.peek.cuePos(), 1.0F, 1.0F);
        // The opening cue counts as the first of MAX_CUES, which leaves two repeats at 500-tick
        // intervals.
        this.cues = 1;
        this.sinceCue = 0;
        this.gazeTicks = 0;
        this.missTicks = 0;
    }

    /**
     * Counts the gaze of members inside the house and re-fires the cue while nobody is watching.
     * True once the gaze has held for {@link #GAZE_REQUIRED_TICKS}.
     */
    private boolean tickGaze(ServerPlayer player) {
        boolean watching = false;
        for (ServerPlayer member : StoryGroups.members(player)) {
            // Only members inside the house and in this level count as watchers.
            if (member.m_9236_() != this.level || !this.house.isInside(member.m_20183_())) {
                continue;
            }
            ApparitionGeometry.Visual face = this.unknown.visualFor(member.m_146892_());
            watching |= Gaze.isLookingAt(member, face.focus(Apparition.UNKNOWN_WINDOW_FACE),
                    this.doorFallback ? 0.5 : 0.35);
        }
        if (watching) {
            this.gazeTicks++;
            this.missTicks = 0;
        } else if (this.gazeTicks > 0 && ++this.missTicks > GAZE_GRACE_TICKS) {
            this.gazeTicks = 0;
            this.missTicks = 0;
        }
        this.sinceCue++;
        // A repeat fires only while gazeTicks is 0. sinceCue keeps counting during a gaze, so a
        // cue can sound on the same tick a lapsed gaze resets.
        if (this.gazeTicks == 0 && this.sinceCue >= CUE_REPEAT_TICKS && this.cues < MAX_CUES) {
            StoryAudio.at(player, StorySound.UNKNOWN_AT_WINDOW, this.peek.cuePos(), 1.0F, 1.0F);
            this.cues++;
            this.sinceCue = 0;
        }
        return this.gazeTicks >= GAZE_REQUIRED_TICKS;
    }

    /** Once watched after the face has been up a while, the head eases back over {@link #RECEDE_TICKS} and stays there. */
    private void tickRecede() {
        if (this.recedeTicks < 0) {
            // Starting needs an active gaze and at least 50 ticks of peek. Once started, the
            // recede runs to the end even if the gaze lapses.
            if (this.gazeTicks != 0 && this.stageTicks >= 50 && this.recedeDistance > 0.0D) {
                this.recedeTicks = 0;
            } else {
                return;
            }
        }
        if (this.recedeTicks >= RECEDE_TICKS) {
            return;
        }
        this.recedeTicks++;
        // The position is recomputed from facePos each tick, so steps never accumulate. It reaches
        // the full distance on tick RECEDE_TICKS and then holds.
        double distance = this.recedeDistance * ApparitionGeometry.smooth(this.recedeTicks / (float) RECEDE_TICKS);
        Direction outward = this.peek.outward();
        this.unknown.m_6034_(this.facePos.f_82479_ + outward.m_122429_() * distance,
                this.facePos.f_82480_,
                this.facePos.f_82481_ + outward.m_122431_() * distance);
    }

    public int gazeTicks() {
        return this.gazeTicks;
    }

    private void lunge(ServerPlayer player) {
        setStage(Stage.LUNGE);
        this.unknown.setApparition(Apparition.UNKNOWN_FRONT);
        this.unknown.setFacing(this.peek.outward());
        this.unknown.setSide(1);
        // The lunge jumps the entity from the glass to the peek's front position.
        this.unknown.m_6034_(this.peek.frontPos().f_82479_, this.peek.frontPos().f_82480_, this.peek.frontPos().f_82481_);
        this.unknown.setAnim(ApparitionAnim.LUNGE);
        StoryAudio.direct(player, StorySound.DISTURBING_SCREAM, 1.0F);
    }

    /** Release any live window actor. */
    public void dispose() {
        // This may run with no actor, for example when the event ends during PAUSE.
        StoryEntities.release(this.unknown);
        this.unknown = null;
    }
}
