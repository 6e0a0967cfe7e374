package com.quanevio.mulberry_county.story.v1;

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
import com.quanevio.mulberry_county.story.county.Objectives;
import com.quanevio.mulberry_county.story.county.Phone;
import com.quanevio.mulberry_county.story.house.House;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * A knock at the front door while the lead is at home:
 *
 * <ul>
 *   <li>{@link Kind#CHRIS} &mdash; the knocker speaks with Chris's voice, and
 *       a little later the phone may ring with the real Chris on it.</li>
 *   <li>{@link Kind#HIKERS} &mdash; a slightly higher knock behind the
 *       hikers' voice.</li>
 * </ul>
 *
 * <p>Opening the door while it is still knocking lets Unknown lunge in.
 * Otherwise the knocking stops, something skitters around the house, and the
 * {@code dont_open} objective goes back to what it was before.
 *
 * <p>The knocking plays at the door marker's {@link House.DoorInfo#knockPos()}.
 */
public final class DoorVisitor implements LiveEvent {

	public enum Kind { CHRIS, HIKERS }

	private static final int KNOCK_EVERY = 70;
	private static final int PHONE_AT = 80 * 2;
	private static final int GIVE_UP_AT = 45 * 20;

	private final Kind kind;
	private final House home;
	private final House.DoorInfo door;
	private int ticks;
	/**
	 * 0 = knocking, 1 = skittering, 2 = gone (default ends the event), 3 = the lunge after the
	 * door was opened.
	 */
	private int stage;
	private int stageTicks;
	private boolean phoneRang;
	@Nullable
	private UnknownEntity lunger;
	private final String objectiveBefore;

	private DoorVisitor(Kind kind, House home, House.DoorInfo door, String objectiveBefore) {
		this.kind = kind;
		this.home = home;
		this.door = door;
		this.objectiveBefore = objectiveBefore;
	}

	@Nullable
	public static DoorVisitor start(ServerPlayer lead, PlayerStory story, StorySession session, Kind kind) {
		var home = session.county.home(lead);
		if (home == null) return null;
		var door = Scenes.frontDoor(home, lead.m_20183_());
		if (door == null) return null;
		// Captured before the objective is overwritten below; a null objective is kept as "".
		var ev = new DoorVisitor(kind, home, door, story.objective == null ? "" : story.objective);
		Objectives.set(lead, story, "objective.mulberry_county.dont_open", door.pos());
		StoryText.you(lead, kind == Kind.CHRIS ? "you.mulberry_county.knock_chris" : "you.mulberry_county.knock_hikers");
		return ev;
	}

	@Override
	public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
		ticks++;
		stageTicks++;
		var level = lead.f_8924_.m_129783_();
		var knockPos = door.knockPos();

		// Opening the door while it is still knocking lets it in.
		if (stage == 0 && Scenes.isOpen(level, door.pos())) {
			getIn(lead, story, session);
			return true;
		}

		switch (stage) {
			case 0 -> {
				// Knocks land on stageTicks 1, 71, ..., 561: nine knocks, then silence until the
				// stage ends.
				if (stageTicks % KNOCK_EVERY == 1 && stageTicks < 600) {
					StoryAudio.at(lead, StorySound.KNOCK, knockPos, 1f, kind == Kind.HIKERS ? 1.1f : 0.95f);
				}
				if (stageTicks == 30) {
					StoryAudio.at(lead, kind == Kind.CHRIS ? StorySound.VOICE_CHRIS_DOOR : StorySound.VOICE_HIKERS, knockPos, 1f, 1f);
				}
				// The impossible call: the real Chris rings while the knocking goes on.
				if (kind == Kind.CHRIS && !phoneRang && stageTicks >= PHONE_AT && session.county.phone == null) {
					// Set before looking for a phone, so the ring is tried only once even if no
					// phone is in reach.
					phoneRang = true;
					var phone = Phone.phoneIn(lead);
					if (phone != null) Phone.ring(lead, story, session, Phone.Call.CHRIS_REAL, phone);
				}
				// Stage 0 waits for a call in progress to end before its normal exit, but
				// GIVE_UP_AT still ends it regardless.
				boolean callDone = !phoneRang || session.county.phone == null;
				// Without a call, knocking lasts 520 ticks for CHRIS (26 * 20) or 420 for HIKERS
				// (21 * 20); the hard cap is 900.
				if (stageTicks >= GIVE_UP_AT || (callDone && stageTicks >= (kind == Kind.CHRIS ? 26 : 21) * 20)) {
					stage = 1;
					stageTicks = 0;
				}
			}
			case 1 -> {
				// Once the knocking stops, something skitters around the
				// outside of the house.
				if (stageTicks % 18 == 1 && stageTicks <= 110) {
					// Sounds at stageTicks 1, 19, ..., 109; the angle runs 0.06 to 6.54 rad, just
					// over one lap. The radius is half the house size plus 1.5, e.g. 10 wide gives
					// 6.5, so the path stays outside the walls.
					double a = stageTicks * 0.06;
					var center = Vec3.m_82512_(home.anchor());
					double rx = (home.maxX() - home.minX()) * 0.5 + 1.5;
					double rz = (home.maxZ() - home.minZ()) * 0.5 + 1.5;
					var at = new Vec3(
							(home.minX() + home.maxX()) * 0.5 + Math.cos(a) * rx,
							center.f_82480_,
							(home.minZ() + home.maxZ()) * 0.5 + Math.sin(a) * rz);
					StoryAudio.at(lead, StorySound.CRAWL_SKITTER, at, 0.8f, 0.7f);
				}
				if (stageTicks >= 140) {
					stage = 2;
					stageTicks = 0;
					StoryText.you(lead, "you.mulberry_county.visitor_gone");
					Advancements.award(lead, kind == Kind.CHRIS ? "not_him" : "not_lost");
					restore(lead, story);
					return false;
				}
			}
			case 3 -> { // the lunge plays out, then it's over
				if (stageTicks >= 30) {
					StoryEntities.release(lunger);
					lunger = null;
					StoryText.you(lead, "you.mulberry_county.shouldnt_have_opened");
					restore(lead, story);
					return false;
				}
			}
			default -> {
				return false;
			}
		}
		return true;
	}

	private void getIn(ServerPlayer lead, PlayerStory story, StorySession session) {
		stage = 3;
		stageTicks = 0;
		var outside = Vec3.m_82539_(door.outsideCell());
		lunger = Motion.spawnUnknown(lead.m_284548_(), outside, Apparition.UNKNOWN_FRONT,
				ApparitionAnim.LUNGE, lead);
		// Turned opposite to the door's outward direction, so it faces into the house.
		lunger.setFacing(door.outward().m_122424_());
		for (var p : Scenes.here(lead)) {
			// Only players within 7 blocks of the cell outside the door get the jumpscare and 5
			// damage.
			if (p.m_20182_().m_82554_(outside) < 7) {
				Scenes.jumpscare(session, p, Apparition.CLOSET_BURST, 30);
				Scenes.hurt(p, 5f);
			}
		}
	}

	private void restore(ServerPlayer lead, PlayerStory story) {
		if (Objectives.is(story, "objective.mulberry_county.dont_open")) {
			// Only touched if dont_open is still current. If it was also the earlier objective, it
			// is cleared rather than put back.
			Objectives.set(lead, story, objectiveBefore.equals("objective.mulberry_county.dont_open") ? "" : objectiveBefore);
		}
		// Set for CHRIS on both endings, the visitor leaving or the lunge.
		if (kind == Kind.CHRIS) V1.setFlag(story, "fakeChrisDone", true);
	}

	@Override
	public void dispose(ServerPlayer lead) {
		// Releasing here too means an event cut short leaves no Unknown behind.
		StoryEntities.release(lunger);
		lunger = null;
		StoryAudio.stop(lead, kind == Kind.CHRIS ? StorySound.VOICE_CHRIS_DOOR : StorySound.VOICE_HIKERS);
	}
}
