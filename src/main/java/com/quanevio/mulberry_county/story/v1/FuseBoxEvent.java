package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.county.LightsOut;
import com.quanevio.mulberry_county.story.county.Objectives;
import com.quanevio.mulberry_county.world.WorldUtil;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * "Power": the lights at home go out until the {@link ModBlocks#FUSE_BOX} is
 * flipped {@link #SWITCHES} times. An objective points to the box.
 *
 * <p>While the power is out, every so often one scare plays near the lead:
 * footsteps creaking up behind, a crawler passing by once, or a whisper.
 * Once the power is back, something skitters behind the lead.
 *
 * <p>If nobody fixes it, the power comes back on its own at dawn or after a
 * long wait.
 */
public final class FuseBoxEvent implements LiveEvent {

	private static final int SWITCHES = 3;

	private final BlockPos box;
	@Nullable
	private LightsOut lights;
	private int ticks;
	private int flipped;
	private int nextScare = 160;
	private boolean passed;
	private boolean fixed;
	private int fixedTicks;
	@Nullable
	private UnknownEntity passer; // the crawler that passes by once
	private Vec3 passTo = Vec3.f_82478_;
	private final String objectiveBefore;

	private FuseBoxEvent(BlockPos box, String objectiveBefore) {
		this.box = box;
		this.objectiveBefore = objectiveBefore;
	}

	@Nullable
	public static FuseBoxEvent start(ServerPlayer lead, PlayerStory story, StorySession session) {
		var home = session.county.home(lead);
		if (home == null) return null;
		var box = Markers.find(lead.f_8924_.m_129783_(), home, ModBlocks.FUSE_BOX.get());
		if (box == null) return null; // no fuse box in this house
		var lights = LightsOut.start(lead, home);
		if (lights == null) return null; // nothing to put out
		lights.hold(); // keep the lights out until released
		// No flicker if any group member has reduced settings.
		if (PlayerSettings.anyReduced(StoryGroups.members(lead))) lights.noFlicker();
		var ev = new FuseBoxEvent(box, story.objective == null ? "" : story.objective);
		ev.lights = lights;
		return ev;
	}

	@Override
	public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
		ticks++;
		if (lights != null && !lights.tick(lead)) lights = null;

		// The objective appears 50 ticks in; objectiveBefore was taken at start.
		if (ticks == 25 * 2) {
			StoryText.you(lead, "you.mulberry_county.fuse_out");
			Objectives.set(lead, story, "objective.mulberry_county.fix_power", box);
		}

		// The crawler goes once it reaches the far side, or a while after its scare.
		if (passer != null && (Motion.glide(passer, passTo, 0.24) || ticks > nextScare + 60)) {
			StoryEntities.release(passer);
			passer = null;
		}

		if (fixed) {
			fixedTicks++;
			if (fixedTicks == 60) {
				var behind = lead.m_20182_().m_82546_(Motion.flatLook(lead).m_82490_(3.5));
				StoryAudio.at(lead, StorySound.CRAWL_SKITTER, behind, 1f, 1.2f);
			}
			if (fixedTicks == 100) StoryText.you(lead, "you.mulberry_county.fuse_something_there");
			// After the fix the event keeps running until the lights are done and 110 ticks have
			// passed, so the skitter at 60 and the text at 100 still play.
			return lights != null || fixedTicks < 110;
		}

		// One scare at a time while the power is out.
		if (ticks >= nextScare && ticks > 80) {
			var rand = lead.m_217043_();
			// The next scare comes 140 to 299 ticks later.
			nextScare = ticks + 140 + rand.m_188503_(160);
			var look = Motion.flatLook(lead);
			int kind = rand.m_188503_(3);
			if (kind == 0) {
				// footsteps creaking up from behind
				var at = lead.m_20182_().m_82546_(look.m_82490_(4.0));
				// Three creaks 8 ticks apart, moving toward the lead: 4.0, 3.3, then 2.6 blocks
				// behind.
				for (int i = 0; i < 3; i++) {
					var step = at.m_82549_(look.m_82490_(i * 0.7));
					session.events.later(i * 8, () -> StoryAudio.at(lead, StorySound.CREAK, step, 1f, 0.8f));
				}
			} else if (kind == 1 && !passed) {
				// a crawler crossing in front, once
				passed = true;
				// The look turned 90 degrees flat. The crawler starts 5 ahead and 4 to one side,
				// then glides 8 across to 4 on the other side.
				var side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
				var from = lead.m_20182_().m_82549_(look.m_82490_(5.0)).m_82549_(side.m_82490_(-4.0));
				double y = WorldUtil.groundY(lead.m_284548_(), from.f_82479_, from.f_82481_, lead.m_20186_() - 1.0, 1);
				// With no ground found no crawler spawns, but the skitter still plays, and passed
				// stays true.
				if (!Double.isNaN(y)) {
					passer = Motion.spawnUnknown(lead.m_284548_(), new Vec3(from.f_82479_, y, from.f_82481_),
							Apparition.CRAWLER, ApparitionAnim.CRAWL, lead);
					passer.setSide(-1);
					passTo = from.m_82549_(side.m_82490_(8.0));
				}
				StoryAudio.at(lead, StorySound.CRAWL_SKITTER, from, 1f, 1f);
			} else {
				StoryAudio.at(lead, StorySound.WHISPER, lead.m_146892_().m_82546_(look.m_82490_(2.0)), 0.4f, 0.9f);
			}
		}

		// Unfixed, the power comes back on its own at dawn or after a long wait.
		int tod = StoryTime.timeOfDay(lead.f_8924_.m_129783_().m_46468_());
		// Dawn is 23000 through 999; 12000 ticks is ten minutes. This finish gives no message or
		// advancement.
		if (tod >= StoryTime.SUNRISE || tod < 1000 || ticks > 12000) finish(lead, story, false);
		return true;
	}

	/** One flip of the fuse box; the last of {@link #SWITCHES} puts the power back. */
	public boolean flip(ServerPlayer player, PlayerStory story) {
		// Flips after the fix do nothing.
		if (fixed) return true;
		flipped++;
		// Pitch rises with each flip: 0.85, 1.0, 1.15.
		player.m_9236_().m_5594_(null, box, SoundEvents.f_12011_, SoundSource.BLOCKS, 0.8f, 0.7f + flipped * 0.15f);
		if (flipped < SWITCHES) {
			player.m_5661_(Component.m_237110_(
					"message.mulberry_county.fuse_switch", flipped, SWITCHES), true);
			return true;
		}
		finish(player, story, true);
		return true;
	}

	private void finish(ServerPlayer lead, PlayerStory story, boolean byHand) {
		// Guards against a second finish, from a flip and the dawn check alike.
		if (fixed) return;
		fixed = true;
		if (lights != null) lights.release(); // the lights come back on
		StoryAudio.at(lead, StorySound.LIGHT_CLICK, Vec3.m_82512_(box), 1f, 0.7f);
		if (Objectives.is(story, "objective.mulberry_county.fix_power")) {
			// Same rule as the visitor: fix_power is cleared rather than restored if it was the
			// earlier objective.
			Objectives.set(lead, story, objectiveBefore.equals("objective.mulberry_county.fix_power") ? "" : objectiveBefore);
		}
		if (byHand) {
			StoryText.you(lead, "you.mulberry_county.fuse_fixed");
			Advancements.award(lead, "power");
		}
	}

	/**
	 * A fuse box was used, whether or not the story is watching. During the
	 * outage it's a flip; otherwise it's a click and a "it's fine" message.
	 */
	public static void onBlockUse(ServerPlayer player, BlockPos pos) {
		// Players outside a story, or with no outage running, only get the click and message.
		var session = StoryManager.isStoryPlayer(player) ? StoryManager.existingSession(player) : null;
		if (session != null && session.events.live instanceof FuseBoxEvent ev) {
			ev.flip(player, StoryManager.story(player));
			return;
		}
		player.m_9236_().m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.5f, 1.4f);
		player.m_5661_(Component.m_237115_("message.mulberry_county.fuse_fine"), true);
	}

	@Override
	public void dispose(ServerPlayer lead) {
		if (lights != null) { lights.dispose(); lights = null; }
		StoryEntities.release(passer);
		passer = null;
	}
}
