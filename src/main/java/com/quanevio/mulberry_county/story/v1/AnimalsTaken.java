/*
 * Runs a short timed event that takes up to four loose animals near the player's home. start picks
 * them, averages their positions into a centre and plays panic there. tick then counts server
 * ticks: at 70 it removes the animals still alive, leaves blood where it can stand, and plays a
 * scream 30 blocks out along the lead's flat look. At 150 it shows a line and ends. Returning null
 * from start means the event never begins.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The animals near the home panic, then vanish, leaving blood splatter
 * where they stood and a scream somewhere further off.
 */
public final class AnimalsTaken implements LiveEvent {

	private final List<Animal> animals;
	private final Vec3 center;
	private int ticks;

	private AnimalsTaken(List<Animal> animals, Vec3 center) {this.animals = animals;
		this.center = center;}

	/** Take up to four free, unnamed animals close to the home. */
	@Nullable
	public static AnimalsTaken start(ServerPlayer lead, StorySession session) {
		final var home = session.county.home(lead);
		if (home == null) return null;
		// Searches a box grown 28 blocks each way horizontally and 8 vertically around the home
		// anchor.
		final AABB around = new AABB(home.anchor()).m_82377_(28, 8, 28);
		final List<Animal> found = new ArrayList<>(lead.m_284548_().m_6443_(Animal.class, around,
				a -> a.m_6084_() && !a.m_20160_() && !a.m_21523_() && !a.m_8077_()));
		if (found.isEmpty()) return null;
		// The first four found are taken in list order; with two candidates, both go.
		final int taken = Math.min(4, found.size());
		final List<Animal> chosen = new ArrayList<>(found.subList(0, taken));
		Vec3 c = Vec3.f_82478_;
		for (final var a : chosen) c = c.m_82549_(a.m_20182_());
		// The centre is the mean position: animals at x=0 and x=4 give x=2.
		c = c.m_82490_(1.0 / chosen.size());
		StoryAudio.at(lead, StorySound.HORSE_PANIC_LONG, c.m_82520_(0, 1, 0), 1.0f, 1.0f);
		return new AnimalsTaken(chosen, c);
	}

	@Override
	public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
		ticks++;
		final ServerLevel level = lead.m_284548_();
		// Then the screaming stops, and the blood is just there.
		if (ticks == 70) {
			for (final var a : animals) {
				// An animal that died or was removed during the 70-tick wait is skipped, leaving
				// no blood for it.
				if (!a.m_6084_()) continue;
				final BlockPos at = a.m_20183_();
				a.m_146870_();
				// Blood is placed only on an air block whose block below has a sturdy top face, so
				// it never replaces terrain or floats.
				if (level.m_8055_(at).m_60795_()
						&& level.m_8055_(at.m_7495_()).m_60783_(level, at.m_7495_(), Direction.UP))
					level.m_7731_(at, ModBlocks.BLOOD_SPLATTER.get().m_49966_(), 3);
			}
			// Uses the lead's facing at tick 70, not at start, so the scream lands ahead of where
			// they look now.
			Vec3 far = center.m_82549_(Motion.flatLook(lead).m_82490_(30));
			far = far.m_82520_(0, 3, 0);
			StoryAudio.at(lead, StorySound.DISTURBING_SCREAM, far, 0.7f, 0.9f);
		}
		// Returning false here ends the event; dispose has nothing to clean up.
		if (ticks == 150) {
			StoryText.you(lead, "you.mulberry_county.animals_gone");
			return false;
		}
		return true;
	}

	@Override public void dispose(ServerPlayer lead) {}
}
