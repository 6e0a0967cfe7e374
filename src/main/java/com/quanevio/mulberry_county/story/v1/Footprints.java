package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.block.ClawMarksBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.house.House;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A trail of footprint blocks laid along a walkable path inside a house,
 * sparse (every other block), until a given game time.
 *
 * <p>Stored as a flat list of packed positions under v1, cleared on expiry.
 */
public final class Footprints {

	private static final String KEY = "footprints";
	private static final String UNTIL = "footprintsUntil";
	private static final int MAX_STEPS = 400;

	private Footprints() {
	}

	/**
	 * Lays a trail from near {@code from} to near {@code to} inside
	 * {@code home}. Places nothing and returns {@code false} if no path of at
	 * least three steps is found.
	 */
	public static boolean trail(ServerLevel level, PlayerStory story, House home, BlockPos from, BlockPos to,
	                            long untilGameTime) {
		var path = path(level, home, from, to);
		if (path.size() < 3) return false;
		// Appends to any earlier trail; UNTIL is overwritten, so both trails clear together at the
		// new time.
		ListTag placed = story.v1.m_128437_(KEY, 4); // 4 = long tags
		var print = ModBlocks.FOOTPRINTS.get().m_49966_()
				.m_61124_(ClawMarksBlock.FACING, Direction.UP);
		// Odd indices only, so the start cell never gets a print; a 5-step path gets prints at 1
		// and 3.
		for (int i = 1; i < path.size(); i += 2) { // sparse on purpose
			var p = path.get(i);
			BlockState at = level.m_8055_(p);
			// Only positions actually placed are recorded, so clear never removes blocks this
			// method did not put there.
			if (at.m_60795_() && print.m_60710_(level, p)) {
				level.m_7731_(p, print, 3);
				placed.add(LongTag.m_128882_(p.m_121878_()));
			}
		}
		story.v1.m_128365_(KEY, placed);
		V1.setLong(story, UNTIL, untilGameTime);
		return true;
	}

	/** Clears the trail once {@link #UNTIL} has passed. */
	public static void tick(ServerLevel level, PlayerStory story) {
		if (!story.v1.m_128441_(KEY)) return;
		// A missing UNTIL reads as Long.MAX_VALUE, so the trail is then never cleared by time.
		if (level.m_46467_() >= V1.getLong(story, UNTIL, Long.MAX_VALUE)) clear(level, story);
	}

	public static void clear(ServerLevel level, PlayerStory story) {
		var placed = story.v1.m_128437_(KEY, 4);
		for (int i = 0; i < placed.size(); i++) {
			var p = BlockPos.m_122022_(((LongTag) placed.get(i)).m_7046_());
			// A print since replaced by another block is left alone.
			if (level.m_46749_(p) && level.m_8055_(p).m_60713_(ModBlocks.FOOTPRINTS.get())) {
				level.m_7471_(p, false);
			}
		}
		story.v1.m_128473_(KEY);
		story.v1.m_128473_(UNTIL);
		story.markDirty();
	}

	private static List<BlockPos> path(ServerLevel level, House home, BlockPos from, BlockPos to) {
		var start = floorNear(level, home, from);
		var goal = floorNear(level, home, to);
		if (start == null || goal == null) return List.of();

		Map<BlockPos, BlockPos> came = new HashMap<>();
		ArrayDeque<BlockPos> open = new ArrayDeque<>();
		open.add(start);
		came.put(start, start);
		BlockPos reached = null;
		// Breadth-first, so the path is shortest in steps; it gives up after 6000 visited cells.
		while (!open.isEmpty() && came.size() < 6000) {
			var cur = open.poll();
			// Reaching any cell within one block of the goal is enough.
			if (cur.m_123333_(goal) <= 1) {
				reached = cur;
				break;
			}
			for (Direction d : Direction.Plane.HORIZONTAL) {
				for (int dy = -1; dy <= 1; dy++) { // step up or down one block
					var n = cur.m_121945_(d).m_6630_(dy);
					if (came.containsKey(n) || !walkable(level, home, n)) continue;
					// came doubles as the visited set, and start maps to itself so the walk-back
					// can stop on it.
					came.put(n, cur);
					open.add(n);
				}
			}
		}
		if (reached == null) return List.of();
		// Walk back from the goal to rebuild the path.
		List<BlockPos> out = new ArrayList<>();
		// Prepends while walking back, keeping at most MAX_STEPS steps, plus the start.
		for (var p = reached; !p.equals(start) && out.size() < MAX_STEPS; p = came.get(p)) out.add(0, p);
		out.add(0, start);
		return out;
	}

	/**
	 * Inside the house, two blocks of air, and a floor with a sturdy top face.
	 */
	private static boolean walkable(ServerLevel level, House home, BlockPos p) {
		return home.contains(p)
				&& level.m_8055_(p).m_60795_()
				&& level.m_8055_(p.m_7494_()).m_60795_()
				&& level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP);
	}

	@Nullable
	private static BlockPos floorNear(ServerLevel level, House home, BlockPos near) {
		for (int r = 0; r <= 3; r++) {
			for (var p : BlockPos.m_121940_(near.m_7918_(-r, -2, -r), near.m_7918_(r, 2, r))) {
				// Copied because the positions iterated here are reused mutable instances.
				if (walkable(level, home, p)) return p.m_7949_();
			}
		}
		return null;
	}
}
