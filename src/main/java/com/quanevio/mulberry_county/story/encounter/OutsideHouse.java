package com.quanevio.mulberry_county.story.encounter;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.WorldUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Timed event: a group member has to get inside the house before the stored deadline.
 */
public final class OutsideHouse {
	public static final int DURATION_TICKS = 600;
	/** The 0–500 displayed counter; the real countdown is ticks, not blocks walked. */
	public static final int START_BLOCKS = 500;

	public enum Result { CONTINUE, HOME, TIME_UP, ABORTED }

	private final House house;
	private final BlockPos bed;
	/** Ticks remaining when the event was started or resumed. */
	private final int shownTimer;

	private OutsideHouse(House house, BlockPos bed, int shownTimer) {
		this.house = house;
		this.bed = bed.m_7949_();
		this.shownTimer = shownTimer;
	}

	/** Fresh start: sets the deadline. */
	public static OutsideHouse start(ServerPlayer player, PlayerStory story, StorySession session, House house, BlockPos bed) {
		// The deadline is kept in game time on the story, so a resumed event counts on from the
		// same moment.
		story.outsideHouseDeadline = player.f_8924_.m_129783_().m_46467_() + DURATION_TICKS;
		return resume(player, story, session, house, bed);
	}

	/** Resumes from the stored deadline. */
	public static OutsideHouse resume(ServerPlayer player, PlayerStory story, StorySession session, House house, BlockPos bed) {
		long remaining = story.outsideHouseDeadline - player.f_8924_.m_129783_().m_46467_();
		// Clamped to 0..DURATION_TICKS, since the stored deadline may already be past.
		int timer = (int) Math.max(0, Math.min(DURATION_TICKS, remaining));
		OutsideHouse event = new OutsideHouse(house, bed, timer);
		event.show(player, session);
		return event;
	}

	public House house() {
		return house;
	}

	public BlockPos bed() {
		return bed;
	}

	private void show(ServerPlayer player, StorySession session) {
		session.sendState(player, ClientMode.OUTSIDE_HOUSE, shownTimer, Apparition.NONE, false, false);
	}

	public Result tick(ServerPlayer player, PlayerStory story, StorySession session) {
		// Only the ticking player must be in the Overworld; a member elsewhere cannot count as
		// home.
		if (!WorldUtil.inOverworld(player)) return Result.ABORTED;
		for (ServerPlayer m : StoryGroups.members(player)) {
			if (WorldUtil.inOverworld(m) && house.isInside(m.m_20183_())) {
				return Result.HOME;
			}
		}
		// Home is checked first, so getting inside on the deadline tick still counts.
		if (player.f_8924_.m_129783_().m_46467_() >= story.outsideHouseDeadline) {
			return Result.TIME_UP;
		}
		show(player, session);
		return Result.CONTINUE;
	}

	/**
	 * Displayed counter: the remaining ticks scaled from {@link OutsideHouse#DURATION_TICKS} to
	 * {@link OutsideHouse#START_BLOCKS}.
	 */
	public static int blocksLeft(long remainingTicks) {
		// Rounded up, so 300 ticks left shows 250, and 1 tick left shows 1. The counter reads 0
		// only when no ticks remain.
		return (int) Math.max(0, Math.min(START_BLOCKS, Math.ceil((double) START_BLOCKS * remainingTicks / DURATION_TICKS)));
	}
}
