/*
 * Runs the old man's door visit as a state machine over Stage, advanced once per call to tick.
 * start or startManual spawns him outside the main door, and the knocking repeats until a group
 * member stands inside at the door. After that the voice line plays and the decision window opens.
 * resolve then sends him along a four-point path to the bed, or through the smile, choking and
 * emergence stages. onDecision and onSoundFinished only record flags that the next tick acts on.
 * Every ending returns false from tick, after the entity is handed to the story or manual session,
 * or after abort has released the entities.
 */
package com.quanevio.mulberry_county.story.encounter;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.OldManEntity;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.Phase5Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.unknown.Gaze;
import com.quanevio.mulberry_county.world.WorldUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The old man's knock, voice line and the decision. Letting him in sends him to the bed as a
 * guest; refusing ends in the choking and the emergence of the unknown.
 */
public final class OldManEncounter {
	/**
	 * Ticks between knocks. The first knock sounds on stage tick 1 because nextKnock starts at 0,
	 * then again at 61, 121 and so on.
	 */
	private static final int KNOCK_INTERVAL = 60;
	/**
	 * Length of the decision window. It is also sent to the client as the DECISION timer, and an
	 * unanswered window counts as a refusal.
	 */
	private static final int DECISION_TICKS = 200;
	private static final int SMILE_TICKS = 100;
	private static final int CHOKING_TICKS = 70;
	private static final int EMERGE_TICKS = 50;
	/**
	 * Glide speed while watched. Unwatched he moves at 2.6 times this, which is 0.182.
	 */
	private static final double ENTER_SPEED = 0.07;

	/**
	 * How far inward from the door the player may stand and still count as being at the door.
	 */
	public static final double DOOR_REACH = 2.0;
	/**
	 * Largest sideways offset from the door cell's centre line that inFrontOf still accepts.
	 */
	public static final double DOOR_SIDE = 1.0;
	/**
	 * Largest height difference between the position and the door cell that inFrontOf accepts.
	 */
	public static final double SAME_FLOOR = 1.0;

	/**
	 * Stages run in declaration order, except that DECISION branches to ENTERING, which is the
	 * guest ending, or to SMILE, which starts the refusal chain through EMERGE.
	 */
	private enum Stage { KNOCKING, VOICE, DECISION, ENTERING, SMILE, CHOKING, AFTER_CHOKING, EMERGE }

	private final ServerLevel level;
	private final House house;
	private final House.DoorInfo door;
	private final BlockPos bed;
	/**
	 * Ground-level point outside the door. It is his spawn point, the spot he snaps back to on
	 * arrival, and the first point of the entry path.
	 */
	private final Vec3 doorStand;

	private OldManEntity oldMan;
	@Nullable private UnknownEntity unknown;

	private Stage stage = Stage.KNOCKING;
	private int stageTicks;
	private int nextKnock;
	private boolean voiceFinished;
	private int pendingDecision = -1; // -1 none, 0 refuse, 1 open
	/**
	 * Filled only by resolve when he is let in. It holds four points: the door stand, the door
	 * cell, the inside cell and the bedside spot.
	 */
	private final List<Vec3> path = new ArrayList<>();
	private int pathIndex;
	/**
	 * Countdown to closing the door behind him. A value of -1 means no close is scheduled.
	 */
	private int closeDoorIn = -1;
	/**
	 * Ticks since the fade-out teleport began. A value of -1 means he is walking and not
	 * teleporting.
	 */
	private int teleportTicks = -1;
	/** Manual-testing mode: both endings hand their entity to the manual session. */
	private final boolean manual;
	/** Whether any group member looked at him on the last entry tick. */
	private boolean watched;

	private OldManEncounter(ServerLevel level, House house, House.DoorInfo door, BlockPos bed, Vec3 doorStand, boolean manual) {
		this.level = level;
		this.house = house;
		this.door = door;
		this.bed = bed.m_7949_();
		this.doorStand = doorStand;
		this.manual = manual;
	}

	/** Story entry from the player's bed. */
	public static OldManEncounter start(ServerPlayer player, StorySession session, House house, BlockPos bed) {
		return begin(player, session, house, bed, false);
	}

	/** Manual-testing entry. */
	public static OldManEncounter startManual(ServerPlayer player, StorySession session, House house, BlockPos anchor) {
		return begin(player, session, house, anchor, true);
	}

	/**
	 * Shared setup for both entry points. Only the manual flag differs, and that flag changes how
	 * abort and both endings hand things off.
	 */
	private static OldManEncounter begin(ServerPlayer player, StorySession session, House house, BlockPos bed, boolean manual) {
		ServerLevel level = player.m_284548_();
		House.DoorInfo door = house.mainDoor(bed);
		if (door == null) {
			// No main door: use a stand-in door at the bed, facing opposite the player.
			door = new House.DoorInfo(bed, player.m_6350_().m_122424_(), false);
		}
		Vec3 outside = Vec3.m_82539_(door.outsideCell());
		// Stand on the ground outside the door, or at the cell height if none is found.
		double ground = WorldUtil.groundY(level, outside.f_82479_, outside.f_82481_, outside.f_82480_, 2);
		Vec3 doorStand = new Vec3(outside.f_82479_, Double.isNaN(ground) ? outside.f_82480_ : ground, outside.f_82481_);
		OldManEncounter encounter = new OldManEncounter(level, house, door, bed, doorStand, manual);
		encounter.oldMan = Motion.spawnOldMan(level, doorStand, Apparition.OLD_MAN_DOOR_IDLE, ApparitionAnim.STILL, player);
		session.sendState(player, ClientMode.OLD_MAN_KNOCKING, 0, Apparition.NONE, false, false);
		return encounter;
	}

	/**
	 * The player stands inside the house, in front of the door.
	 */
	public boolean playerAtDoor(ServerPlayer player) {
		return house.isInside(player.m_20183_()) && inFrontOf(door, player.m_20182_());
	}

	/**
	 * The position is on the door's floor, on its inner side, within reach of the door.
	 */
	public static boolean inFrontOf(House.DoorInfo door, Vec3 at) {
		BlockPos pos = door.pos();
		if (Math.abs(at.f_82480_ - pos.m_123342_()) > SAME_FLOOR) {
			return false;
		}
		double dx = at.f_82479_ - (pos.m_123341_() + 0.5);
		double dz = at.f_82481_ - (pos.m_123343_() + 0.5);
		Direction out = door.outward();
		double inward = -(dx * out.m_122429_() + dz * out.m_122431_());
		double side = Math.abs(-dx * out.m_122431_() + dz * out.m_122429_());
		return inward >= -0.3 && inward <= DOOR_REACH && side <= DOOR_SIDE;
	}

	public boolean isKnocking() {
		return stage == Stage.KNOCKING;
	}

	public House house() {
		return house;
	}

	public House.DoorInfo door() {
		return door;
	}

	public void onDecision(ServerPlayer player, boolean letHimIn) {
		if (stage == Stage.DECISION && pendingDecision < 0) {
			pendingDecision = letHimIn ? 1 : 0;
		}
	}

	public void onSoundFinished(StorySound sound) {
		if (sound == StorySound.VOICELINE && stage == Stage.VOICE) {
			voiceFinished = true;
		}
	}

	/** Drives the encounter; `false` ends it. */
	public boolean tick(ServerPlayer player, PlayerStory story, StorySession session) {
		// && binds tighter than ||, so a null old man always aborts. The other check is skipped in
		// EMERGE, because he is released at tick 16 of that stage while it runs until tick 50.
		if (oldMan == null || oldMan.m_213877_() && stage != Stage.EMERGE) {
			abort(player, story, session);
			return false;
		}
		// A player in another level can no longer see the door or the house, so the encounter
		// ends.
		if (player.m_9236_() != level) {
			abort(player, story, session);
			return false;
		}
		stageTicks++;
		switch (stage) {
			case KNOCKING -> {
				// Arrival needs the first knock sound to have finished and any group member in
				// this level to be standing at the door. Until both hold, the knocking and the
				// KNOCKING state repeat.
				if (stageTicks > StorySound.KNOCK.durationTicks()
						&& StoryGroups.members(player).stream().anyMatch(m -> m.m_9236_() == level && playerAtDoor(m))) {
					arrive(player, session);
					break;
				}
				if (stageTicks >= nextKnock) {
					StoryAudio.at(player, StorySound.KNOCK, door.knockPos(), 1.0F, 1.0F);
					nextKnock = stageTicks + KNOCK_INTERVAL;
				}
				session.sendState(player, ClientMode.OLD_MAN_KNOCKING, 0, Apparition.NONE, false, false);
			}
			case VOICE -> {
				int length = StorySound.VOICELINE.durationTicks();
				// Waits at least 4 ticks past the clip length, then moves on when the client
				// reports the clip done, or at length + 60 regardless. With a 100-tick clip that
				// is tick 104 at the earliest and tick 160 at the latest.
				if (stageTicks >= length + 4 && (voiceFinished || stageTicks >= length + 60)) {
					setStage(Stage.DECISION);
					session.sendState(player, ClientMode.DECISION, DECISION_TICKS, Apparition.OLD_MAN_DOOR_IDLE, false, true);
				}
			}
			case DECISION -> {
				// The choice recorded by onDecision is applied on the following tick, so only this
				// method changes the stage.
				if (pendingDecision >= 0) {
					resolve(player, session, pendingDecision == 1);
				} else if (stageTicks >= DECISION_TICKS) {
					resolve(player, session, false); // unanswered = refuse
				}
			}
			case ENTERING -> {
				return tickEntering(player, story, session);
			}
			case SMILE -> {
				if (stageTicks >= SMILE_TICKS) {
					setStage(Stage.CHOKING);
					oldMan.setApparition(Apparition.OLD_MAN_CHOKING);
					oldMan.setAnim(ApparitionAnim.JITTER);
					StoryAudio.at(player, StorySound.CHOKING, oldMan.m_20182_().m_82520_(0, 1.5, 0), 1.0F, 1.0F);
					session.sendState(player, ClientMode.OLD_MAN_RESOLVE, 0, Apparition.OLD_MAN_CHOKING, true, true);
				}
			}
			case CHOKING -> {
				if (stageTicks >= CHOKING_TICKS) {
					setStage(Stage.AFTER_CHOKING);
					oldMan.setApparition(Apparition.OLD_MAN_AFTER_CHOKING);
					session.sendState(player, ClientMode.OLD_MAN_RESOLVE, 0, Apparition.OLD_MAN_AFTER_CHOKING, true, true);
					StoryAudio.at(player, StorySound.UNKNOWN_RIPPED_APART, oldMan.m_20182_().m_82520_(0, 1.5, 0), 1.0F, 1.0F);
				}
			}
			case AFTER_CHOKING -> {
				// Together with the 70 ticks spent in CHOKING, this starts EMERGE once the choking
				// sound's full duration has passed since it played. For example, a 150-tick sound
				// gives 70 + 80 ticks.
				if (stageTicks >= StorySound.CHOKING.durationTicks() - CHOKING_TICKS) {
					setStage(Stage.EMERGE);
					unknown = Motion.spawnUnknown(level, oldMan.m_20182_(), Apparition.UNKNOWN_FULL_BODY, ApparitionAnim.EMERGE, player);
					oldMan.setAnim(ApparitionAnim.FADE_OUT);
					session.sendState(player, ClientMode.OLD_MAN_RESOLVE, 0, Apparition.UNKNOWN_FULL_BODY, false, true);
				}
			}
			case EMERGE -> {
				// He is released part-way through the emergence, while the unknown keeps playing
				// until EMERGE_TICKS.
				if (stageTicks == 16) {
					StoryEntities.release(oldMan);
				}
				if (stageTicks >= EMERGE_TICKS) {
					StoryEntities.release(oldMan);
					session.sendState(player, S2CClientStatePacket.NONE);
					// Fields are cleared before the handoff, so nothing later in this encounter,
					// such as dispose, releases the handed-off unknown.
					UnknownEntity handoff = unknown;
					unknown = null;
					oldMan = null;
					if (manual) {
						session.manual.fadeOut(handoff, level.m_46467_());
						return false;
					}
					session.window = WindowEvent.start(player, story, session, house, handoff);
					if (session.window != null) {
						story.setStage(Phase5Stage.WINDOW_EVENT);
					} else {
						// No window event could start: release the entity and retry later.
						StoryEntities.release(handoff);
						// A zero earliest time lets the WINDOW_PENDING stage retry without
						// waiting.
						story.windowNotBefore = 0L;
						story.setStage(Phase5Stage.WINDOW_PENDING);
					}
					StorySession.flush(player);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Every stage change restarts stageTicks, and every timed check in tick counts from that
	 * point.
	 */
	private void setStage(Stage next) {
		stage = next;
		stageTicks = 0;
	}

	private void arrive(ServerPlayer player, StorySession session) {
		setStage(Stage.VOICE);
		// He is snapped back to the door stand before the voice line plays from the knock
		// position.
		oldMan.m_6034_(doorStand.f_82479_, doorStand.f_82480_, doorStand.f_82481_);
		oldMan.setAnim(ApparitionAnim.CREEP_TILT);
		StoryAudio.atTracked(player, StorySound.VOICELINE, door.knockPos(), 1.0F);
		session.sendState(player, ClientMode.OLD_MAN_ARRIVAL, 0, Apparition.OLD_MAN_DOOR_IDLE, false, true);
	}

	private void resolve(ServerPlayer player, StorySession session, boolean letHimIn) {
		if (letHimIn) {
			setStage(Stage.ENTERING);
			session.sendState(player, S2CClientStatePacket.NONE);
			setDoorOpen(true);
			Vec3 inside = Vec3.m_82539_(door.insideCell());
			// Each let-in rebuilds the path from scratch. pathIndex 0 targets the door stand
			// first, which is where he already stands.
			path.clear();
			path.add(doorStand);
			path.add(Vec3.m_82539_(door.pos())); // through the threshold
			path.add(inside);
			path.add(bedside(inside)); // a free tile next to the player's bed
			pathIndex = 0;
		} else {
			setStage(Stage.SMILE);
			oldMan.setApparition(Apparition.OLD_MAN_AFTER_SMILE);
			oldMan.setAnim(ApparitionAnim.STILL);
			session.sendState(player, ClientMode.OLD_MAN_RESOLVE, 0, Apparition.OLD_MAN_AFTER_SMILE, false, true);
		}
	}

	private boolean tickEntering(ServerPlayer player, PlayerStory story, StorySession session) {
		// Counts down only while scheduled. The door closes on the tick the count reaches zero.
		if (closeDoorIn > 0 && --closeDoorIn == 0) {
			setDoorOpen(false);
		}
		if (teleportTicks >= 0) {
			teleportTicks++;
			// Once the fade-out has run, he is moved to the bedside and fades in. From tick 35 of
			// the teleport, the walk counts as finished.
			if (teleportTicks == ApparitionGeometry.FADE_OUT_TICKS) {
				Vec3 target = path.get(path.size() - 1);
				oldMan.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
				oldMan.setAnim(ApparitionAnim.FADE_IN);
			} else if (teleportTicks >= 35) {
				pathIndex = path.size();
			}
		} else if (pathIndex < path.size()) {
			Vec3 target = path.get(pathIndex);
			// No clear line to the bedside: he fades out and reappears at the destination.
			if (pathIndex == path.size() - 1 && !clearWalk(oldMan.m_20182_(), target)) {
				oldMan.setAnim(ApparitionAnim.FADE_OUT);
				teleportTicks = 0;
			} else {
				// While watched he moves only on some ticks, and slower.
				if (stepIn(player)) {
					// The index moves on when glide reports the target reached. It reaches 3 after
					// the inside cell, so the close timer starts as he heads for the bed.
					if (Motion.glide(oldMan, target, watched ? ENTER_SPEED : ENTER_SPEED * 2.6) && ++pathIndex == 3 && door.realDoor()) {
						closeDoorIn = 12; // shortly after he crosses the threshold
					}
				}
			}
		}
		if (pathIndex >= path.size() && closeDoorIn <= 0) {
			if (door.realDoor()) setDoorOpen(false);
			oldMan.setAnim(ApparitionAnim.LEAN);
			// The guest stays until the next sunrise (day time 23000).
			long dayTime = player.f_8924_.m_129783_().m_46468_();
			long sunrise = StoryTime.day(dayTime) * StoryTime.DAY + StoryTime.SUNRISE;
			// A sunrise that is not strictly ahead moves to the next day. At a day time of 2·DAY +
			// SUNRISE + 10, this day's sunrise lies 10 ticks behind, so until becomes 3·DAY +
			// SUNRISE.
			long until = sunrise > dayTime ? sunrise : sunrise + StoryTime.DAY;
			if (manual) {
				// Manual testing: the manual session takes over the guest.
				session.manual.adoptGuest(oldMan, until);
				oldMan = null;
				return false;
			}
			session.guest = oldMan;
			oldMan = null;
			Vec3 at = session.guest.m_20182_();
			// The guest's block position is stored in the story alongside the time he stays until.
			story.guestPos = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.01, at.f_82481_);
			story.guestUntilDayTime = until;
			story.setStage(Phase5Stage.GUEST);
			StorySession.flush(player);
			return false;
		}
		return true;
	}

	/**
	 * Whether he may move this tick: always when no group member looks at him, otherwise only
	 * on some ticks.
	 */
	private boolean stepIn(ServerPlayer player) {
		// The gaze target is a point 1.6 above his position.
		Vec3 eyes = oldMan.m_20182_().m_82520_(0, 1.6, 0);
		watched = false;
		for (ServerPlayer m : StoryGroups.members(player)) {
			if (m.m_9236_() == level && Gaze.isLookingAt(m, eyes, 0.55)) {
				watched = true;
			}
		}
		if (!watched) return true;
		// While watched he moves on stage ticks whose remainder mod 9 is 0, 1 or 2.
		return stageTicks % 9 < 3; // 3 ticks in 9 while watched
	}

	/** A free tile next to the player's bed — he stands at their side, not on the sleeping cell. */
	private Vec3 bedside(Vec3 inside) {
		List<BlockPos> bedCells = new ArrayList<>();
		bedCells.add(bed);
		BlockState state = level.m_8055_(bed);
		// A real bed adds the neighbour cell given by BedBlock's direction for this state.
		// Otherwise only the stored cell counts.
		if (state.m_60734_() instanceof BedBlock) {
			bedCells.add(bed.m_121945_(BedBlock.m_49557_(state)));
		}
		Vec3 best = null;
		double bestDist = Double.MAX_VALUE;
		for (BlockPos cell : bedCells) {
			for (Direction d : Direction.Plane.HORIZONTAL) {
				BlockPos spot = cell.m_121945_(d);
				// A candidate must be a horizontal neighbour of a bed cell and not itself a bed
				// cell. It must also be inside the house, with open space at its own level and the
				// level above.
				if (bedCells.contains(spot) || !house.contains(spot)
						|| !WorldUtil.isOpen(level, spot) || !WorldUtil.isOpen(level, spot.m_7494_())) {
					continue;
				}
				Vec3 v = Vec3.m_82539_(spot);
				double ground = WorldUtil.groundY(level, v.f_82479_, v.f_82481_, v.f_82480_ + 0.5, 2);
				if (Double.isNaN(ground)) continue;
				double dist = v.m_82557_(inside);
				// The candidate nearest the inside cell wins, measured by squared distance. On a
				// tie the strict < keeps the first one found. If no candidate is found, the inside
				// cell itself is used.
				if (dist < bestDist) {
					bestDist = dist;
					best = new Vec3(v.f_82479_, ground, v.f_82481_);
				}
			}
		}
		return best != null ? best : inside;
	}

	/** The beeline crosses only open (or door) blocks at body height. */
	private boolean clearWalk(Vec3 from, Vec3 to) {
		double dist = from.m_82554_(to);
		// The line is sampled about every 0.4 blocks, with at least one sample. A 3-block beeline
		// gives ceil(7.5) = 8 samples, excluding the start point.
		int steps = Math.max(1, (int) Math.ceil(dist / 0.4));
		for (int i = 1; i <= steps; i++) {
			Vec3 p = from.m_165921_(to, i / (double) steps);
			// The sample height never drops below the lower endpoint, plus 0.1, so a dip between
			// the points does not test the floor block.
			BlockPos cell = BlockPos.m_274561_(p.f_82479_, Math.max(p.f_82480_, Math.min(from.f_82480_, to.f_82480_)) + 0.1, p.f_82481_);
			if (!WorldUtil.isOpen(level, cell) && !(level.m_8055_(cell).m_60734_() instanceof DoorBlock)) return false;
			if (!WorldUtil.isOpen(level, cell.m_7494_()) && !(level.m_8055_(cell.m_7494_()).m_60734_() instanceof DoorBlock)) return false;
		}
		// Even a clear line longer than 16 blocks is refused, which makes him teleport.
		return dist < 16.0;
	}

	private void setDoorOpen(boolean open) {
		if (!door.realDoor()) return;
		BlockState state = level.m_8055_(door.pos());
		// The door is set only when its open state differs from the one wanted, and only when the
		// block is still a DoorBlock.
		if (state.m_60734_() instanceof DoorBlock doorBlock && doorBlock.m_52815_(state) != open) {
			doorBlock.m_153165_(null, level, state, door.pos(), open);
		}
	}

	private void abort(ServerPlayer player, PlayerStory story, StorySession session) {
		dispose();
		if (!manual) {
			// Outside manual mode, the story goes back to ARMED.
			story.setStage(Phase5Stage.ARMED);
			story.markDirty();
		}
		session.sendState(player, S2CClientStatePacket.NONE);
	}

	public void dispose() {
		// Only during ENTERING can the door have been opened by this encounter, so only then is it
		// shut.
		if (stage == Stage.ENTERING) {
			setDoorOpen(false);
		}
		StoryEntities.release(oldMan);
		StoryEntities.release(unknown);
		oldMan = null;
		unknown = null;
	}
}
