package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.Rules;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

/**
 * The answering machine's messages: at most one per night, played in order,
 * with the set depending on the county mode.
 */
public final class AnsweringMachine {

	/**
	 * Indexed by the "machineCount" value, so the order here is the order heard.
	 */
	private static final StorySound[] MULBERRY = {
		StorySound.MACHINE_1, StorySound.MACHINE_2, StorySound.MACHINE_3, StorySound.MACHINE_4, StorySound.MACHINE_5
	};
	/**
	 * Stranded uses only the last three messages.
	 */
	private static final StorySound[] STRANDED = {
		StorySound.MACHINE_3, StorySound.MACHINE_4, StorySound.MACHINE_5
	};

	private AnsweringMachine() {}

	/** The next message this player is ready to hear, if any. */
	@Nullable
	public static StorySound pending(ServerPlayer player, PlayerStory story) {
		final CountyMode mode = Rules.mode(player.f_8924_);
		final int day = Rules.night(player.f_8924_);
		// At most one message per night: once "machineHeard" reaches the current night, nothing is
		// pending.
		if (V1.counter(story, "machineHeard") >= day) return null;
		final int heard = V1.counter(story, "machineCount");
		if (mode == CountyMode.MULBERRY_COUNTY) {
			// The first one waits for the second night.
			if (day < 2 || heard >= MULBERRY.length) return null;
			return MULBERRY[heard];
		}
		// Stranded starts partway through the messages, from the third night.
		if (mode == CountyMode.STRANDED) {
			if (day < 3 || heard >= STRANDED.length) return null;
			return STRANDED[heard];
		}
		// Any other county mode has no messages.
		return null;
	}

	/** Play it. Returns false if there was nothing to play. */
	public static boolean play(ServerPlayer player, PlayerStory story, StorySession session, BlockPos phone) {
		final var message = pending(player, story);
		if (message == null) return false;
		StoryAudio.vanillaAt(player, SoundEvents.f_12444_, Vec3.m_82512_(phone), 0.6f, 1.4f);
		StoryAudio.direct(player, message, 1F);
		// Both keys change only after a message has actually played, so a call with nothing
		// pending leaves them as they were.
		V1.setCounter(story, "machineHeard", Rules.night(player.f_8924_));
		V1.setCounter(story, "machineCount", V1.counter(story, "machineCount") + 1);
		Tasks.onMachineHeard(player, story);
		if (message == StorySound.MACHINE_5) Advancements.award(player, Advancements.MACHINE);
		// A line arrives just after the message ends.
		final String after = message == StorySound.MACHINE_5
				? "you.mulberry_county.after_machine_own_voice"
				: message == StorySound.MACHINE_4
					? "you.mulberry_county.after_machine_window"
					: "you.mulberry_county.after_machine";
		// The line is timed from the message's own length plus 10 ticks, so it follows whichever
		// message played.
		session.events.later(message.durationTicks() + 10,
				() -> StoryText.you(player, after));
		return true;
	}
}
