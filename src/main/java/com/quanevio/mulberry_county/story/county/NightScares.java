/*
 * Drives one session's night scares. Each call to tick() first advances any scare already running
 * and any delayed sound actions, then rolls for new scares, but only when the player is eligible
 * and the session is idle. Scheduling is skipped while isBusy() is true, and the nightmare,
 * broadcast and hide starters also refuse to start then. The rolls for rare beats check per-player
 * counters on PlayerStory and a shared per-day cooldown, and each start records its use. Group
 * beats keep member UUIDs in sets and end when the last member finishes or leaves, or when a
 * timeout fires.
 */
package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryDamage;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.unknown.Gaze;
import com.quanevio.mulberry_county.story.v1.Upgrades;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/**
 * The night scares:
 * <ul>
 *   <li>doors that open and slam by themselves,</li>
 *   <li>unexplained sounds around the player,</li>
 *   <li>the unknown visiting while you sleep,</li>
 *   <li>nightmares, sometimes waking up {@code woke_elsewhere} in the house,</li>
 *   <li>an incoming-broadcast countdown that ends in a fake crash,</li>
 *   <li>the hide countdown after mining underground.</li>
 * </ul>
 *
 * <p>The rare beats are bounded by phase, per-player caps (lifted in the
 * aftermath) and one shared per-day cooldown. Every field is transient.</p>
 *
 * <p>All triggers are public; they refuse to run while another scare is live.</p>
 */
public final class NightScares {
	/**
	 * All scheduling constants are in ticks. The first door falls 1200 to 2999 ticks after the
	 * night's scheduling begins, and later doors fall 2400 to 5999 ticks apart before
	 * Rules.spacing adjusts the value.
	 */
	public static final int DOOR_FIRST_MIN = 1_200;
	public static final int DOOR_FIRST_SPREAD = 1_800;
	public static final int DOOR_EVERY_MIN = 2_400;
	public static final int DOOR_EVERY_SPREAD = 3_600;
	public static final int AMBIENT_EVERY_MIN = 1_800;
	public static final int AMBIENT_EVERY_SPREAD = 3_000;

	/** Chance a player wakes from a night sleep to the unknown standing nearby. */
	public static final float SLEEP_VISIT_CHANCE = 0.30F;
	/** Sleep timer at which the visit wakes the player. */
	public static final int SLEEP_VISIT_WAKE = 50;
	/**
	 * Caps are compared against PlayerStory counters through underCap, so they stop applying in
	 * the AFTERMATH phase.
	 */
	public static final int MAX_SLEEP_VISITS = 2;

	public static final float NIGHTMARE_CHANCE = 0.35F;
	public static final int MAX_NIGHTMARES = 3;

	public static final float BROADCAST_CHANCE = 0.20F;
	public static final int MAX_FAKE_CRASHES = 1;
	/**
	 * Stage 1 (incoming) lasts INCOMING_TICKS. Stage 2 (the crash screen) is force-closed for
	 * everyone still on it after CRASH_TIMEOUT ticks.
	 */
	public static final int INCOMING_TICKS = 90;
	public static final int CRASH_TIMEOUT = 600;

	/**
	 * Default countdown length. startHide overwrites hideLength with the difficulty's value before
	 * the first use.
	 */
	public static final int HIDE_TICKS = 200;
	/** Chance per 10-second window, after recent mining underground, to begin the countdown. */
	public static final float HIDE_CHANCE = 0.10F;
	public static final int MAX_HIDES = 3;
	/**
	 * A hide can only be rolled within 600 ticks of the last mined ore. HIDE_STILL_TICKS is how
	 * many consecutive still ticks a member needs by the end of the countdown to be spared.
	 */
	public static final int MINING_RECENT = 600;
	public static final int HIDE_STILL_TICKS = 60;

	/**
	 * Actions queued by later(), keyed to the local clock rather than game time, so they keep the
	 * right relative delay even while the game time jumps.
	 */
	private final List<Pending> pending = new ArrayList<>();
	/**
	 * Counts calls to tick(). It is the time base for pending actions only.
	 */
	private int clock;

	// Doors.
	private long doorNextAt;
	@Nullable private BlockPos door;
	private int doorTicks;
	private int doorSlamAt;
	/**
	 * Set after the first slam so the "door by itself" line is shown once per NightScares
	 * instance.
	 */
	private boolean doorLine;

	// Sleep visit.
	private int visitWakeAt = -1;
	private boolean visitRolled;
	@Nullable private UnknownEntity visitor;
	private int visitorTicks;
	/**
	 * Counts ticks the player spent looking at the visitor's face. Six such ticks end the visit
	 * early.
	 */
	private int visitorSeen;

	// Nightmare.
	private boolean nightmare;
	private int nightmareTicks;
	/**
	 * UUIDs of group members still in the nightmare. The nightmare flag stays true until this
	 * empties or the two-minute timeout fires.
	 */
	private final Set<UUID> dreaming = new HashSet<>();

	// Incoming broadcast / fake crash.
	private int broadcastStage; // 1 incoming, 2 crash
	private int broadcastTicks;
	/**
	 * Day on which the broadcast chance was last rolled, so the roll happens once per day.
	 * broadcastAt is the rolled time of day, or -1 for none today.
	 */
	private long broadcastRolledDay = Long.MIN_VALUE;
	private int broadcastAt = -1;
	/**
	 * Members still showing the fake crash screen in stage 2. Each removal is checked, so repeated
	 * close reports are ignored.
	 */
	private final Set<UUID> crashed = new HashSet<>();

	// Mining hide.
	private int hideTicks = -1;
	private final Map<UUID, Integer> stillTicks = new HashMap<>();
	private final Map<UUID, Vec3> lastPos = new HashMap<>();
	/**
	 * Game time of the last ore mined. MIN_VALUE means no ore has been mined yet.
	 */
	private long minedAt = Long.MIN_VALUE;
	private long hideRollAt;

	// Crawler passing by after a hide.
	@Nullable private UnknownEntity passer;
	private int passerTicks;
	/**
	 * Target the crawler glides toward while it passes behind the player.
	 */
	private Vec3 passTo = Vec3.f_82478_;

	/**
	 * The follower and the door peek are not counted, so they can overlap another scare.
	 */
	public boolean isBusy() {
		return door != null || visitor != null || nightmare || broadcastStage > 0 || hideTicks >= 0 || passer != null;
	}

	/** True while a fullscreen effect is up. */
	public boolean coversScreen() {
		return nightmare || broadcastStage > 0;
	}

	/** True while the hide countdown runs. */
	public boolean isHiding() {
		return hideTicks >= 0;
	}

	/** One night-scare control tick (also runs during sleep). */
	public void tick(ServerPlayer player, PlayerStory story, StorySession session) {
		// The clock must advance before tickPending so that an action queued with delay 0 on the
		// previous tick fires now.
		clock++;
		tickPending();

		// nightmareTicks counts 2400 ticks, about two minutes at 20 ticks per second. Every member
		// still dreaming is ended individually before the set is cleared.
		if (nightmare && ++nightmareTicks > 2_400) { // two minutes: end stuck dreams
			for (ServerPlayer member : StoryGroups.members(player)) {
				if (dreaming.contains(member.m_20148_())) { endNightmare(member, session); }
			}
			dreaming.clear();
			nightmare = false;
		}

		// Running beats tick before any scheduling. A beat that ends this tick therefore frees
		// isBusy() in time for the roll below.
		if (broadcastStage > 0) { tickBroadcast(player, story, session); }
		if (hideTicks >= 0) { tickHide(player, story, session); }
		if (passer != null) { tickPasser(); }
		if (visitor != null) { tickVisitor(player); }
		if (door != null) { tickDoor(player); }
		// Follower.tick() returning false means the follower is finished and is dropped.
		if (follower != null && !follower.tick()) { follower = null; }

		if (player.m_5803_()) {
			// The sleeping branch. Leaving it clears the pending visit and the roll flag, so each
			// new sleep gets a fresh roll.
			tickSleeping(player, story, session);
		} else {
			visitWakeAt = -1;
			visitRolled = false;
		}

		// Scheduling also stays off while the session is not idle or its director is active, so
		// scares never interrupt other story beats.
		if (!active(player, story) || isBusy() || !session.isIdle() || session.director.isActive()) { return; }
		long gameTime = player.f_8924_.m_129783_().m_46467_();
		long dayTime = player.f_8924_.m_129783_().m_46468_();
		boolean night = StoryTime.isUnknownHours(dayTime);
		if (night) {
			scheduleDoors(player, story, session, gameTime);
			scheduleBroadcast(player, story, session, dayTime);
		} else {
			// Resetting to 0 makes the next night start with the longer first delay again.
			doorNextAt = 0L; // day resets the rhythm
		}
		// Without this re-check, one tick could start a door or broadcast and also a hide or a
		// sound.
		if (isBusy()) { return; } // a roll above may have just launched one
		// The hide roll runs day and night alike.
		scheduleHide(player, story, session, gameTime, dayTime);
		if (night && !isBusy()) { scheduleSounds(player, session, gameTime); }
	}

	private static boolean active(ServerPlayer player, PlayerStory story) {
		return story.phase != StoryPhase.PHASE_1
				&& WorldUtil.inOverworld(player) && player.m_6084_() && !player.m_5833_();
	}

	private static boolean underCap(PlayerStory story, int count, int max) {
		return story.phase == StoryPhase.AFTERMATH || count < max;
	}

	// ---------------- scheduling ----------------

	/** Runs the action after {@code delay} ticks, unless the scares are disposed first. */
	private void later(int delay, Runnable action) {
		pending.add(new Pending(clock + delay, action));
	}

	private void tickPending() {
		if (pending.isEmpty()) { return; }
		List<Runnable> due = new ArrayList<>();
		Iterator<Pending> it = pending.iterator();
		while (it.hasNext()) {
			Pending p = it.next();
			if (clock >= p.at) {
				due.add(p.action);
				it.remove();
			}
		}
		due.forEach(Runnable::run);
	}

	private record Pending(int at, Runnable action) {}

	/** Rare beats share one per-day cooldown. */
	private static boolean rareAllowed(ServerPlayer player, PlayerStory story) {
		return StoryTime.day(player.f_8924_.m_129783_().m_46468_()) != story.lastRareScareDay;
	}

	private static void rareHappened(ServerPlayer player, PlayerStory story) {
		// markDirty flags the story as changed, so the new cooldown day is not lost with the
		// transient fields.
		story.lastRareScareDay = StoryTime.day(player.f_8924_.m_129783_().m_46468_());
		story.markDirty();
	}

	// ---------------- doors ----------------

	private void scheduleDoors(ServerPlayer player, PlayerStory story, StorySession session, long gameTime) {
		if (doorNextAt == 0L) {
			// First call of the night: only schedules, and does not fire.
			doorNextAt = gameTime + DOOR_FIRST_MIN + player.m_217043_().m_188503_(DOOR_FIRST_SPREAD);
			return;
		}
		if (gameTime < doorNextAt) { return; }
		// The next slot is set before any door is chosen. A house with no usable door therefore
		// still waits a full interval before trying again.
		doorNextAt = gameTime + Rules.spacing(player.f_8924_, DOOR_EVERY_MIN + player.m_217043_().m_188503_(DOOR_EVERY_SPREAD));
		if (session.county.isHome(player)) {
			// Sometimes a closed real door nearby locks itself instead.
			if (player.m_217043_().m_188501_() < 0.30F && lockNearbyDoor(player, session)) { return; }
			startDoor(player, session);
		}
	}

	/** Locks a closed real door within 7 blocks for a while; false if none is near enough. */
	private boolean lockNearbyDoor(ServerPlayer player, StorySession session) {
		House home = session.county.home(player);
		if (home == null) { return false; }
		for (House.DoorInfo d : home.doors()) {
			if (!d.realDoor() || !d.pos().m_123314_(player.m_20183_(), 7.0)) { continue; }
			BlockState state = player.m_284548_().m_8055_(d.pos());
			if (state.m_60734_() instanceof DoorBlock door && !door.m_52815_(state)) {
				// 600 ticks is about 30 seconds at 20 ticks per second.
				Upgrades.lockForAWhile(player, d.pos(), 600);
				return true;
			}
		}
		return false;
	}

	/** Opens a wooden door of the house and slams it shut a moment later. */
	public boolean startDoor(ServerPlayer player, StorySession session) {
		House home = session.county.home(player);
		if (home == null) { return false; }
		BlockPos chosen = pickDoor(player, home);
		if (chosen == null) { return false; }
		ServerLevel level = player.m_284548_();
		BlockState state = level.m_8055_(chosen);
		// Setting door makes isBusy() true until tickDoor slams it or drops it.
		door = chosen;
		doorTicks = 0;
		doorSlamAt = 40 + player.m_217043_().m_188503_(50); // 2-4.5 s until it slams
		// Only a closed door is opened, with a creak and a peek at the doorway. A door that is
		// already open skips straight to the slam after 10 ticks.
		if (state.m_60734_() instanceof DoorBlock doorBlock && !doorBlock.m_52815_(state)) {
			doorBlock.m_153165_(player, level, state, chosen, true);
			StoryAudio.at(player, StorySound.DOOR_CREAK, Vec3.m_82512_(chosen.m_7494_()), 1.0F, 1.0F);
			peek = Upgrades.peekAt(player, chosen);
		} else {
			doorSlamAt = 10; // already open - slam quickly
		}
		return true;
	}

	@Nullable
	private static BlockPos pickDoor(ServerPlayer player, House home) {
		ServerLevel level = player.m_284548_();
		List<BlockPos> doors = new ArrayList<>();
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// Scans the house box widened by one block horizontally, so doors set in the outer wall
		// are found. Only lower halves pass, so each door is counted once.
		for (int x = home.minX() - 1; x <= home.maxX() + 1; x++) {
			for (int y = home.minY(); y <= home.maxY(); y++) {
				for (int z = home.minZ() - 1; z <= home.maxZ() + 1; z++) {
					p.m_122178_(x, y, z);
					BlockState state = level.m_8055_(p);
					if (!(state.m_60734_() instanceof DoorBlock) || !state.m_204336_(BlockTags.f_13095_)
							|| state.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) { continue; }
					boolean atHouse = false;
					for (Direction d : Direction.Plane.HORIZONTAL) {
						// A door counts only if at least one horizontal neighbour lies in the
						// house. Together with the 4 to 20 block distance, this keeps the slam
						// audible but not right beside the player.
						atHouse |= home.contains(p.m_121945_(d));
					}
					double dist = Math.sqrt(p.m_203193_(player.m_20182_()));
					if (atHouse && dist >= 4.0 && dist <= 20.0) { doors.add(p.m_7949_()); }
				}
			}
		}
		// Picks uniformly from the candidates, or returns null when none qualifies.
		return doors.isEmpty() ? null : doors.get(player.m_217043_().m_188503_(doors.size()));
	}

	private void tickDoor(ServerPlayer player) {
		doorTicks++;
		ServerLevel level = player.m_284548_();
		BlockState state = level.m_8055_(door);
		// Gives up if the block is no longer a door or the player changed level, and releases the
		// peek entity so it isn't left behind.
		if (!(state.m_60734_() instanceof DoorBlock doorBlock) || player.m_9236_() != level) {
			door = null;
			StoryEntities.release(peek); // the door is gone or the player left the level
			peek = null;
			return;
		}
		if (doorTicks < doorSlamAt) { return; }
		// Hold off while the player stands right at the door, for up to 200 ticks.
		if (player.m_20182_().m_82554_(Vec3.m_82539_(door)) < 1.5 && doorTicks < doorSlamAt + 200) { return; }
		// The door is only closed if it is still open. A player who already shut it still hears
		// the slam.
		if (doorBlock.m_52815_(state)) { doorBlock.m_153165_(player, level, state, door, false); }
		StoryEntities.release(peek);
		peek = null;
		StoryAudio.at(player, StorySound.DOOR_SLAM, Vec3.m_82512_(door.m_7494_()), 1.0F, 1.0F);
		if (!doorLine) {
			doorLine = true;
			StoryText.you(player, "you.mulberry_county.door_by_itself");
		}
		door = null;
	}

	// ---------------- unexplained sounds ----------------

	private void scheduleSounds(ServerPlayer player, StorySession session, long gameTime) {
		// Ambient sounds use their own timer, which is not reset at daybreak, unlike the door
		// timer.
		if (ambientNextAt == 0L) {
			ambientNextAt = gameTime + AMBIENT_EVERY_MIN + player.m_217043_().m_188503_(AMBIENT_EVERY_SPREAD);
			return;
		}
		if (gameTime < ambientNextAt) { return; }
		ambientNextAt = gameTime + Rules.spacing(player.f_8924_, AMBIENT_EVERY_MIN + player.m_217043_().m_188503_(AMBIENT_EVERY_SPREAD));
		// The kind is drawn from 0 to 6, so every beat in playSound can be picked.
		playSound(player, player.m_217043_().m_188503_(AMBIENT_BEATS));
	}

	private long ambientNextAt;

	private static final int AMBIENT_BEATS = 7;

	/**
	 * Active follower beat. It runs alongside other scares because isBusy() ignores it.
	 */
	@Nullable private Upgrades.Follower follower;

	/**
	 * Plays one of the unexplained-sound beats ({@link #AMBIENT_BEATS} kinds):
	 * a follower, walking knocks indoors, a whispered name, footsteps, a knock or
	 * twig snap, a whisper, and creaks overhead or a scream in the woods.
	 */
	public void playSound(ServerPlayer player, int kind) {
		RandomSource random = player.m_217043_();
		boolean indoors = WorldUtil.isRoofed(player.m_9236_(), player.m_20183_().m_7494_());
		// A point 5 to 8 blocks straight behind the player, 0.2 blocks up. Most beats below place
		// their sound from here.
		Vec3 behind = player.m_20182_().m_82549_(Motion.flatLook(player).m_82490_(-(5.0 + random.m_188500_() * 3.0))).m_82520_(0, 0.2, 0);
		// Kinds 4 and 6 return here. Kind 5 returns only indoors; outdoors it falls through to
		// kind % 4 = 1, the twig snap. Kinds 0 to 3 go on to the second switch.
		switch (kind % AMBIENT_BEATS) {
			case 4 -> { follower = new Upgrades.Follower(player); return; }
			case 5 -> {
				if (indoors) {
					Upgrades.walkingKnocks(player, StoryManager.session(player));
					return;
				}
			}
			case 6 -> { Upgrades.whisperName(player); return; }
			default -> {}
		}
		switch (kind % 4) {
			case 0 -> { // footsteps creeping up from behind
				// Four steps, each 0.6 blocks further forward from the behind point and queued 9
				// ticks apart (0, 9, 18, 27). They sound like steps closing in.
				for (int i = 0; i < 4; i++) {
					Vec3 step = behind.m_82549_(Motion.flatLook(player).m_82490_(i * 0.6));
					if (indoors) {
						later(i * 9, () -> StoryAudio.at(player, StorySound.CREAK, step, 1.0F, 0.8F + random.m_188501_() * 0.2F));
					} else {
						later(i * 9, () -> StoryAudio.vanillaAt(player, SoundEvents.f_11992_, step, 0.8F, 0.8F));
					}
				}
			}
			case 1 -> { // knock behind indoors, twig snap outdoors
				if (indoors) {
					StoryAudio.at(player, StorySound.KNOCK, behind.m_82520_(0, 1, 0), 0.45F, 0.75F);
				} else {
					StoryAudio.at(player, StorySound.TWIG_SNAP, behind.m_82520_(random.m_188500_() * 6 - 3, 0.5, random.m_188500_() * 6 - 3), 1.0F, 1.0F);
				}
			}
			case 2 -> StoryAudio.at(player, StorySound.WHISPER, behind.m_82520_(0, 1.4, 0), 0.35F, 0.9F);
			default -> {
				if (indoors) { // creaks overhead
					StoryAudio.at(player, StorySound.CREAK, player.m_20182_().m_82520_(0, 4.5, 0), 1.0F, 0.6F);
					// The second creak is offset sideways and delayed 14 ticks, so it reads as
					// something moving across the ceiling.
					later(14, () -> StoryAudio.at(player, StorySound.CREAK, player.m_20182_().m_82520_(1.5, 4.5, 0.5), 1.0F, 0.6F));
				} else { // a scream far off in the woods
					// 45 blocks behind and 6 blocks up, played at half volume.
					Vec3 far = player.m_20182_().m_82549_(Motion.flatLook(player).m_82490_(-45)).m_82520_(0, 6, 0);
					StoryAudio.at(player, StorySound.WOODS_SCREAM, far, 0.5F, 0.85F);
				}
			}
		}
	}

	// ---------------- sleep visit ----------------

	private void tickSleeping(ServerPlayer player, PlayerStory story, StorySession session) {
		int sleep = player.m_36318_();
		// The roll waits until the sleep timer reaches 2 and happens only once. Sleeping through a
		// non-qualifying moment means no visit this sleep.
		if (!visitRolled && sleep >= 2) {
			visitRolled = true;
			long dayTime = player.f_8924_.m_129783_().m_46468_();
			if (story.phase.ordinal() >= StoryPhase.PHASE_3.ordinal() && underCap(story, story.sleepVisits, MAX_SLEEP_VISITS)
					&& rareAllowed(player, story) && StoryTime.isUnknownHours(dayTime) && session.isIdle()
					&& WorldUtil.inOverworld(player)
					&& player.m_217043_().m_188501_() < Rules.chance(player.f_8924_, SLEEP_VISIT_CHANCE)) {
				// Only sets the wake point. The visit itself fires once the sleep timer reaches
				// 50.
				visitWakeAt = SLEEP_VISIT_WAKE;
			}
		}
		if (visitWakeAt >= 0 && sleep >= visitWakeAt) {
			visitWakeAt = -1;
			sleepVisit(player, story);
		}
	}

	/** Leans a peeking creature in from the side - you are in bed, nowhere to run. */
	public boolean sleepVisit(ServerPlayer player, PlayerStory story) {
		// The sleeping player is woken before the visitor appears.
		if (player.m_5803_()) { player.m_6145_(true, true); }
		// Find clear floor beside the bed.
		Vec3 look = Motion.flatLook(player);
		Vec3 spot = null;
		// Tries distances 1.3, 1.7 and 2.2, and at each one tries directions rotated from the flat
		// look, widening to either side up to directly behind (PI). The first spot with ground
		// within 1.5 blocks of the player's height wins.
		for (double d : new double[]{1.3, 1.7, 2.2}) {
			for (double turn : new double[]{0, 0.5, -0.5, 1.0, -1.0, 1.6, -1.6, 2.3, -2.3, Math.PI}) {
				// A standard 2D rotation of the look vector by turn radians in the x/z plane.
				Vec3 dir = new Vec3(look.f_82479_ * Math.cos(turn) - look.f_82481_ * Math.sin(turn), 0,
						look.f_82479_ * Math.sin(turn) + look.f_82481_ * Math.cos(turn));
				Vec3 at = player.m_20182_().m_82549_(dir.m_82490_(d));
				double y = WorldUtil.groundY(player.m_284548_(), at.f_82479_, at.f_82481_, player.m_20186_() - 1, 2);
				if (!Double.isNaN(y) && Math.abs(y - player.m_20186_()) < 1.5) {
					spot = new Vec3(at.f_82479_, y, at.f_82481_);
					break;
				}
			}
			if (spot != null) { break; }
		}
		if (spot == null) { return false; } // no floor beside the bed - skip rather than glitch in
		visitor = Motion.spawnUnknown(player.m_284548_(), spot, Apparition.CLOSET_PEER, ApparitionAnim.LEAN, player);
		// Picks the lean side at random, +1 or -1.
		visitor.setSide(player.m_217043_().m_188499_() ? 1 : -1);
		visitorTicks = 0;
		visitorSeen = 0;
		StoryAudio.loop(player, StorySound.HEARTBEAT, 0.7F);
		// Counted and stamped on the cooldown only after a spot was found, so a failed search
		// costs neither.
		story.sleepVisits++;
		rareHappened(player, story);
		return true;
	}

	private void tickVisitor(ServerPlayer player) {
		visitorTicks++;
		// visitorTicks jumps to 1001 to mark the fade phase. The fade then runs 44 more ticks,
		// until it passes 1044, before the entity is released.
		if (visitorTicks == 1) { return; } // give the entity a tick to reach the client
		boolean fading = visitorTicks > 1_000;
		if (!fading) {
			Vec3 face = visitor.m_20182_().m_82520_(0, Apparition.CLOSET_PEER.height() * 0.8, 0);
			visitorSeen = Gaze.isLookingAt(player, face, 0.6) ? visitorSeen + 1 : visitorSeen;
			// Ends once the player has looked at the face for 6 ticks, or after 80 ticks whether
			// or not the player looked.
			if (visitorSeen >= 6 || visitorTicks >= 80) {
				visitor.setAnim(ApparitionAnim.TILT_FADE);
				visitorTicks = 1_001;
			}
			return;
		}
		if (visitorTicks > 1_044) {
			StoryEntities.release(visitor);
			visitor = null;
			StoryAudio.stop(player, StorySound.HEARTBEAT);
			StoryText.you(player, "you.mulberry_county.something_stood_there");
		}
	}

	// ---------------- nightmare ----------------

	/** Rolls whether a nightmare starts for the player. */
	public boolean maybeNightmare(ServerPlayer player, PlayerStory story, StorySession session) {
		// Unlike the sleep visit, this only excludes PHASE_1. It does not check the time of day or
		// the session here.
		if (story.phase == StoryPhase.PHASE_1 || !underCap(story, story.nightmares, MAX_NIGHTMARES)
				|| !rareAllowed(player, story)) { return false; }
		if (player.m_217043_().m_188501_() >= Rules.chance(player.f_8924_, NIGHTMARE_CHANCE)) { return false; }
		return startNightmare(player, story, session);
	}

	public boolean startNightmare(ServerPlayer player, PlayerStory story, StorySession session) {
		if (isBusy()) { return false; }
		nightmare = true;
		nightmareTicks = 0;
		dreaming.clear();
		// The whole group dreams together. Every member must report done, leave or time out before
		// the nightmare clears.
		for (ServerPlayer member : StoryGroups.members(player)) { dreaming.add(member.m_20148_()); }
		story.nightmares++;
		rareHappened(player, story);
		session.sendState(player,
				new S2CClientStatePacket(ClientMode.NIGHTMARE, player.m_217043_().m_188503_(10_000), Apparition.NONE, false, true));
		StoryAudio.loop(player, StorySound.HEARTBEAT, 0.35F);
		return true;
	}

	/** Called when a dreaming player is done. When everyone is, the dream ends. */
	public void onNightmareDone(ServerPlayer player, StorySession session) {
		if (!nightmare || !dreaming.remove(player.m_20148_())) { return; }
		endNightmare(player, session);
		// The nightmare stays live while any other member is still dreaming.
		nightmare = !dreaming.isEmpty();
	}

	private void endNightmare(ServerPlayer player, StorySession session) {
		// The message always matches whether the player was actually moved.
		boolean elsewhere = player.m_217043_().m_188501_() < 0.3F + 0.3F * Rules.dread(player.f_8924_) && wakeElsewhere(player, session);
		StoryGroups.personal(() -> {
			StoryAudio.stop(player, StorySound.HEARTBEAT);
			session.sendStateTo(player, S2CClientStatePacket.NONE);
			StoryText.you(player, elsewhere ? "you.mulberry_county.woke_elsewhere" : "you.mulberry_county.just_a_dream");
		});
	}

	/** Moves a player inside the home to a clear spot in it at least 6 blocks away. */
	private static boolean wakeElsewhere(ServerPlayer player, StorySession session) {
		House home = session.county.home(player);
		if (home == null || !home.isInside(player.m_20183_())) { return false; }
		ServerLevel level = player.m_284548_();
		List<BlockPos> spots = new ArrayList<>();
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// Scans the house interior only. A cell qualifies if it is in the house, 6 or more blocks
		// away, has two clear blocks and has a solid top face below.
		for (int x = home.minX(); x <= home.maxX(); x++) {
			for (int y = home.minY(); y <= home.maxY(); y++) {
				for (int z = home.minZ(); z <= home.maxZ(); z++) {
					p.m_122178_(x, y, z);
					if (!home.contains(p) || p.m_123314_(player.m_20183_(), 6.0)) { continue; }
					if (level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()
							&& level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)) {
						spots.add(p.m_7949_());
					}
				}
			}
		}
		if (spots.isEmpty()) { return false; }
		BlockPos to = spots.get(player.m_217043_().m_188503_(spots.size()));
		if (player.m_5803_()) { player.m_6145_(true, true); }
		// Places the player on the centre of the chosen block, with the second rotation value set
		// to 0.
		player.m_8999_(level, to.m_123341_() + 0.5, to.m_123342_(), to.m_123343_() + 0.5, player.m_146908_(), 0.0F);
		return true;
	}

	// ---------------- incoming broadcast / fake crash ----------------

	private void scheduleBroadcast(ServerPlayer player, PlayerStory story, StorySession session, long dayTime) {
		// Stops after one fake crash and before PHASE_3. No aftermath override applies here
		// because underCap is not used.
		if (story.fakeCrashes >= MAX_FAKE_CRASHES || story.phase.ordinal() < StoryPhase.PHASE_3.ordinal()) { return; }
		long day = StoryTime.day(dayTime);
		int tod = StoryTime.timeOfDay(dayTime);
		if (broadcastRolledDay != day) { // one roll per day, fired in the unknown hours
			broadcastRolledDay = day;
			// On a 20% roll, picks a time of day from 14500 to 20499. Otherwise broadcastAt is -1
			// for the rest of the day.
			broadcastAt = player.m_217043_().m_188501_() < Rules.chance(player.f_8924_, BROADCAST_CHANCE)
					? 14_500 + player.m_217043_().m_188503_(6_000) : -1;
		}
		// Fires once the time of day passes the pick. If the rare cooldown blocks it, broadcastAt
		// is kept and it is retried on later ticks of the same day.
		if (broadcastAt >= 0 && tod >= broadcastAt && rareAllowed(player, story)) {
			broadcastAt = -1;
			startBroadcast(player, story, session);
		}
	}

	public boolean startBroadcast(ServerPlayer player, PlayerStory story, StorySession session) {
		if (isBusy()) { return false; }
		broadcastStage = 1;
		broadcastTicks = 0;
		crashed.clear();
		// The counter rises when the incoming stage starts, not when the crash screen shows.
		story.fakeCrashes++;
		rareHappened(player, story);
		session.sendState(player,
				new S2CClientStatePacket(ClientMode.INCOMING_BROADCAST, INCOMING_TICKS, Apparition.NONE, false, true));
		StoryAudio.direct(player, StorySound.EMERGENCY_ALARM, 1.0F);
		StoryAudio.loop(player, StorySound.TV_STATIC, 0.6F);
		return true;
	}

	private void tickBroadcast(ServerPlayer player, PlayerStory story, StorySession session) {
		broadcastTicks++;
		if (broadcastStage == 1 && broadcastTicks >= INCOMING_TICKS) {
			broadcastStage = 2;
			broadcastTicks = 0;
			StoryAudio.stop(player, StorySound.EMERGENCY_ALARM);
			StoryAudio.stop(player, StorySound.TV_STATIC);
			// Only members present at the switch to stage 2 enter the crashed set and must close
			// the screen.
			for (ServerPlayer member : StoryGroups.members(player)) { crashed.add(member.m_20148_()); }
			session.sendState(player, new S2CClientStatePacket(ClientMode.FAKE_CRASH, 0, Apparition.NONE, false, true));
		} else if (broadcastStage == 2 && broadcastTicks >= CRASH_TIMEOUT) {
			// The timeout closes the screen for each member still in the crashed set. The clear
			// and reset that follow also cover anyone who dropped out of the group.
			for (ServerPlayer member : StoryGroups.members(player)) { onCrashClosed(member, session); }
			broadcastStage = 0;
			crashed.clear();
		}
	}

	/**
	 * The fake crash screen closed for a player, or timed out. Each closing
	 * player gets their state cleared; the last one ends the broadcast.
	 */
	public void onCrashClosed(ServerPlayer player, StorySession session) {
		// Ignored outside stage 2 and for players not in the set, so duplicate or late close
		// reports do nothing.
		if (broadcastStage != 2 || !crashed.remove(player.m_20148_())) { return; }
		if (crashed.isEmpty()) { broadcastStage = 0; }
		StoryGroups.personal(() -> {
			session.sendStateTo(player, S2CClientStatePacket.NONE);
			StoryText.you(player, "you.mulberry_county.what_was_that_screen");
		});
	}

	// ---------------- mining hide ----------------

	/** Mined ores arm the hide roll. */
	public void onMined(ServerPlayer player, BlockState state) {
		// Either tag counts as an ore. Any other block leaves minedAt unchanged.
		if (state.m_204336_(BlockTags.f_13061_) || state.m_204336_(Tags.Blocks.ORES)) {
			minedAt = player.f_8924_.m_129783_().m_46467_();
		}
	}

	private void scheduleHide(ServerPlayer player, PlayerStory story, StorySession session,
			long gameTime, long dayTime) {
		if (gameTime < hideRollAt) { return; }
		// Rolls at most once per 200 ticks, the 10-second window behind HIDE_CHANCE, even when the
		// checks below fail.
		hideRollAt = gameTime + 200;
		if (story.phase.ordinal() < StoryPhase.PHASE_3.ordinal() || !underCap(story, story.hideCountdowns, MAX_HIDES)
				|| minedAt == Long.MIN_VALUE || gameTime - minedAt > MINING_RECENT
				|| !WorldUtil.isUnderground(player) || !rareAllowed(player, story)) { return; }
		if (player.m_217043_().m_188501_() >= Rules.chance(player.f_8924_, HIDE_CHANCE)) { return; }
		startHide(player, story, session);
	}

	public boolean startHide(ServerPlayer player, PlayerStory story, StorySession session) {
		if (isBusy()) { return false; }
		hideTicks = 0;
		stillTicks.clear();
		lastPos.clear();
		for (ServerPlayer member : StoryGroups.members(player)) {
			// Every member starts with zero still ticks and a baseline position, so the first
			// tick's movement is measured from here.
			stillTicks.put(member.m_20148_(), 0);
			lastPos.put(member.m_20148_(), member.m_20182_());
		}
		story.hideCountdowns++;
		rareHappened(player, story);
		hideLength = Rules.difficulty(player.f_8924_).hideTicks;
		session.sendState(player,
				new S2CClientStatePacket(ClientMode.HIDE_COUNTDOWN, hideLength, Apparition.NONE, false, false));
		StoryAudio.loop(player, StorySound.HEARTBEAT, 0.8F);
		// The first skitter sounds 14 blocks behind. A closer one follows halfway through the
		// countdown.
		Vec3 far = player.m_20182_().m_82549_(Motion.flatLook(player).m_82490_(-14));
		StoryAudio.at(player, StorySound.CRAWL_SKITTER, far, 1.0F, 0.8F);
		return true;
	}

	/** Countdown length of the running hide. */
	private int hideLength = HIDE_TICKS;

	private void tickHide(ServerPlayer player, PlayerStory story, StorySession session) {
		hideTicks++;
		List<ServerPlayer> members = StoryGroups.members(player);
		for (ServerPlayer member : members) {
			// Members who joined after the start, or left, have no entry and are ignored.
			if (!stillTicks.containsKey(member.m_20148_())) { continue; }
			Vec3 pos = member.m_20182_();
			Vec3 last = lastPos.get(member.m_20148_());
			// 0.0025 is the squared distance: 0.05 blocks per tick.
			boolean still = last != null && pos.m_82557_(last) < 0.0025; // under 0.05 blocks per tick
			// The count is consecutive. Any tick that fails either check resets it to 0, so only
			// holding still at the end counts.
			stillTicks.put(member.m_20148_(), member.m_6047_() && still ? stillTicks.get(member.m_20148_()) + 1 : 0);
			lastPos.put(member.m_20148_(), pos);
		}
		// With a 200-tick countdown, this fires on tick 100.
		if (hideTicks == hideLength / 2) { // crawl/skitter backing track mid-way
			StoryAudio.at(player, StorySound.CRAWL_SKITTER,
					player.m_20182_().m_82549_(Motion.flatLook(player).m_82490_(-8)), 1.0F, 1.0F);
		}
		if (hideTicks < hideLength) { return; }
		// Set to -1 first, so isBusy() frees up even though the jumpscare and pass-by follow.
		hideTicks = -1;
		StoryAudio.stop(player, StorySound.HEARTBEAT);
		ServerPlayer passedBy = null;
		for (ServerPlayer member : members) {
			Integer still = stillTicks.get(member.m_20148_());
			if (still == null || !member.m_6084_() || !WorldUtil.inOverworld(member)) { continue; }
			// A member is caught unless they held still for 60 or more ticks or are enclosed on
			// every side. Caught members get the jumpscare and 6 damage.
			if (still < HIDE_STILL_TICKS && !walledIn(member)) {
				// Did not crouch-and-hold: it found you.
				StoryAudio.at(member, StorySound.UNKNOWN_SHRIEK, member.m_146892_(), 1.0F, 0.8F);
				StoryAudio.at(member, StorySound.CLOSET_BURST, member.m_146892_(), 1.0F, 0.8F);
				session.sendStateTo(member, new S2CClientStatePacket(ClientMode.JUMPSCARE, 30, Apparition.CLOSET_BURST, true, true));
				// clearStateIn of 30 matches the 30-tick jumpscare state sent just above.
				session.county.clearStateIn = 30;
				StoryDamage.maul(member, ModKeys.UNKNOWN_DAMAGE, 6.0F);
				continue;
			}
			session.sendStateTo(member, S2CClientStatePacket.NONE);
			StoryGroups.personal(() -> StoryText.you(member, "you.mulberry_county.it_passed"));
			if (passedBy == null) { passedBy = member; }
		}
		// Only the first spared member gets the visible crawler pass-by. Other spared members just
		// get the message.
		if (passedBy != null) { passBy(passedBy); }
		stillTicks.clear();
		lastPos.clear();
	}

	/** True when closed two blocks above and at both heights on all four sides. */
	private static boolean walledIn(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		BlockPos feet = player.m_20183_();
		// Checks the cell two above the feet, then the feet and head cells on each horizontal
		// side. Any open one fails the test.
		if (WorldUtil.isOpen(level, feet.m_6630_(2))) { return false; } // open at the top
		for (Direction d : Direction.Plane.HORIZONTAL) {
			if (WorldUtil.isOpen(level, feet.m_121945_(d)) || WorldUtil.isOpen(level, feet.m_7494_().m_121945_(d))) {
				return false; // open at the sides
			}
		}
		return true;
	}

	private void passBy(ServerPlayer player) {
		Vec3 look = Motion.flatLook(player);
		Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
		// Starts 5 blocks behind the player and 5 blocks against the side vector.
		Vec3 from = player.m_20182_().m_82549_(look.m_82490_(-5)).m_82549_(side.m_82490_(-5));
		double y = WorldUtil.groundY(player.m_284548_(), from.f_82479_, from.f_82481_, player.m_20186_() + 1, 1);
		// Without ground near the start point, only the skitter is played and no crawler spawns.
		if (Double.isNaN(y)) {
			StoryAudio.at(player, StorySound.CRAWL_SKITTER, from, 1.0F, 1.1F);
			return;
		}
		passer = Motion.spawnUnknown(player.m_284548_(), new Vec3(from.f_82479_, y, from.f_82481_),
				Apparition.CRAWLER, ApparitionAnim.CRAWL, player);
		// passTo lies 10 blocks along the side vector from the start, so the crawler ends 5 blocks
		// on the opposite side and crosses behind the player.
		passTo = from.m_82549_(side.m_82490_(10)); // crosses behind the player
		passerTicks = 0;
		StoryAudio.at(player, StorySound.CRAWL_SKITTER, from, 1.0F, 1.1F);
	}

	private void tickPasser() {
		passerTicks++;
		// Released on arrival, or after 80 ticks even if the glide never arrives.
		if (Motion.glide(passer, passTo, 0.22) || passerTicks > 80) { // gives up after 80 ticks
			StoryEntities.release(passer);
			passer = null;
		}
	}

	// ---------------- housekeeping ----------------

	@Nullable private UnknownEntity peek;

	/** Drops every scare in progress. */
	public void dispose() {
		// Clears the pending queue too, so delayed sounds never fire. Audio loops are stopped
		// separately by silence().
		StoryEntities.release(visitor);
		visitor = null;
		StoryEntities.release(peek);
		peek = null;
		follower = null;
		StoryEntities.release(passer);
		passer = null;
		door = null;
		nightmare = false;
		dreaming.clear();
		broadcastStage = 0;
		crashed.clear();
		hideTicks = -1;
		stillTicks.clear();
		lastPos.clear();
		pending.clear();
	}

	/** Removes a departed player from group states so the beats can finish. */
	public void onMemberLeft(ServerPlayer player) {
		// A leaving member can be the last one the nightmare or crash was waiting for. Removing
		// them here ends that beat instead of waiting for the timeout.
		if (dreaming.remove(player.m_20148_()) && dreaming.isEmpty()) { nightmare = false; }
		if (crashed.remove(player.m_20148_()) && crashed.isEmpty() && broadcastStage == 2) { broadcastStage = 0; }
		// Removing the hide entries makes tickHide skip this player both while counting and at the
		// final check.
		stillTicks.remove(player.m_20148_());
		lastPos.remove(player.m_20148_());
	}

	/** Stops every night-scare loop for a player. */
	public void silence(ServerPlayer player) {
		StoryAudio.stop(player, StorySound.HEARTBEAT);
		StoryAudio.stop(player, StorySound.TV_STATIC);
		StoryAudio.stop(player, StorySound.EMERGENCY_ALARM);
	}
}
