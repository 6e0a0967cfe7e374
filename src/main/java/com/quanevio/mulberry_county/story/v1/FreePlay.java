package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.encounter.OldManEncounter;
import com.quanevio.mulberry_county.story.phase.Phase5OldMan;
import com.quanevio.mulberry_county.world.settings.Rules;

import net.minecraft.server.level.ServerPlayer;

/**
 * Free play after the story has ended. Keeps the story in the aftermath
 * phase and runs what happens on its own from then on:
 * <ul>
 *   <li><b>Night title cards</b> &mdash; once per night, early in the night
 *       (night 10's also awards an advancement).</li>
 *   <li><b>One bigger scare a day</b> &mdash; from night 3, during the night
 *       hours, while the lead is idle, awake and at home: a small chance every
 *       two seconds of the old man, a visitor at the door, the animals taken,
 *       the lights going out or the glass.</li>
 * </ul>
 */
public final class FreePlay {

	private FreePlay() {
	}

	public static void tick(ServerPlayer lead, PlayerStory story, StorySession session) {
		// Make sure the story sits in the aftermath phase.
		if (story.phase != StoryPhase.AFTERMATH) {
			story.setPhase(StoryPhase.AFTERMATH, 0);
			story.broadcastDone = true;
			story.markDirty();
		}

		var level = lead.f_8924_.m_129783_();
		long time = level.m_46468_();
		int tod = StoryTime.timeOfDay(time);
		long day = StoryTime.day(time);
		int night = Rules.night(lead.f_8924_);

		// Night title cards, once per (world) night.
		if (tod >= 12300 && tod < 13500 && V1.counter(story, "nightShown") != night) {
			V1.setCounter(story, "nightShown", night);
			StoryText.title(lead, "story.mulberry_county.night_title", String.valueOf(night), 90);
			if (night == 10) Advancements.award(lead, "ten_nights");
		}

		// From night 3, between 14000 and 20500, at most one bigger scare a
		// day, rolled every two seconds while the lead is idle and awake.
		if (night < 3 || tod < 14000 || tod >= 20500) return;
		// tickCount % 40 is one roll every two seconds.
		if (!session.isIdle() || lead.m_5803_() || lead.f_19797_ % 40 != 0) return;
		// Long.MIN_VALUE as default so the first day never matches.
		if (V1.getLong(story, "freeBigDay", Long.MIN_VALUE) == day) return;
		var rand = lead.m_217043_();
		float chance = Rules.chance(lead.f_8924_, 0.006f);
		// The window is 6500 ticks, 163 rolls; unscaled at 0.006 each, about 62% of nights see a
		// scare if every roll happens.
		if (rand.m_188501_() > chance) return;
		// Recorded before the home check, so a roll won while the lead is away, or with no old man
		// found, still uses up the day.
		V1.setLong(story, "freeBigDay", day);

		// The scares only happen while the lead is at home.
		var home = session.county.home(lead);
		if (home == null || !session.county.isHome(lead)) return;
		// Five outcomes, equally likely; 4 falls to the glass.
		switch (rand.m_188503_(5)) {
			case 0 -> { // the old man
				var oldMan = Phase5OldMan.home(lead);
				if (oldMan != null) session.manual.startOldMan(
						OldManEncounter.startManual(lead, session, oldMan.house(), oldMan.bed()));
			}
			case 1 -> { // a visitor at the door
				var kind = rand.m_188499_() ? DoorVisitor.Kind.HIKERS : DoorVisitor.Kind.CHRIS;
				var ev = DoorVisitor.start(lead, story, session, kind);
				if (ev != null) session.events.start(lead, ev);
			}
			case 2 -> { // the animals taken
				var ev = AnimalsTaken.start(lead, session);
				if (ev != null) session.events.start(lead, ev);
			}
			case 3 -> session.county.lightsOut(lead, story, day);
			default -> session.county.glass(lead, story, day);
		}
	}

}
