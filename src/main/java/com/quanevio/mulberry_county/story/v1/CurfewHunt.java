/*
 * Runs a chase against one player caught outside. outside picks the first nearby player who is not
 * roofed, not underground and not at home. start spawns a hunter behind that player, sets a
 * get-inside objective aimed at the home door, and remembers the old objective. Each tick moves
 * the hunter toward the prey only while the prey is not looking at it. The hunt ends when the prey
 * reaches shelter, time runs out, the prey is caught or the prey becomes invalid; finish then
 * stops the heartbeat, releases the hunter at once or after a delay, and restores the objective.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.county.Objectives;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.unknown.Gaze;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.settings.Rules;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** A player caught outside and unprotected is hunted by a tall figure until they get inside. */
public final class CurfewHunt implements LiveEvent {

    private final ServerPlayer prey;
    private final UnknownEntity hunter;
    private int ticks;
    /**
     * Set by finish, so any later tick returns false at once.
     */
    private boolean over;
    /**
     * The objective that start replaced; empty if there was none.
     */
    private final String objectiveBefore;

    private CurfewHunt(ServerPlayer prey, UnknownEntity hunter, String objectiveBefore) {
        this.prey = prey;
        this.hunter = hunter;
        this.objectiveBefore = objectiveBefore;
    }

    @Nullable
    public static ServerPlayer outside(ServerPlayer lead, StorySession session) {
        var home = session.county.home(lead);
        // Returns the first qualifying player in Scenes.here order, so at most one player is
        // hunted; null when every player is sheltered.
        for (ServerPlayer m : Scenes.here(lead)) {
            BlockPos feet = m.m_20183_();
            if (WorldUtil.isRoofed(m.m_9236_(), feet.m_7494_())) continue;
            if (WorldUtil.isUnderground(m)) continue;
            // With no home this test is skipped. Being inside the home, or passing the 14 test
            // against its anchor, counts as sheltered.
            if (home != null && (home.isInside(feet) || feet.m_123314_(home.anchor(), 14))) continue;
            return m;
        }
        return null;
    }

    @Nullable
    public static CurfewHunt start(ServerPlayer lead, PlayerStory story, StorySession session) {
        ServerPlayer prey = outside(lead, session);
        if (prey == null) return null;
        ServerLevel level = prey.m_284548_();
        // Points directly behind the prey, opposite its flattened facing.
        Vec3 back = Motion.flatLook(prey).m_82490_(-1);
        Vec3 spot = null;
        // Tries ground spots behind the prey at 30 blocks, then 24, 36 and 18, and keeps the first
        // one Scenes.ground finds. If none works, no hunt starts and nothing has been spawned or
        // changed yet.
        for (double d : new double[] {30, 24, 36, 18}) {
            spot = Scenes.ground(level, prey.m_20182_(), back, d);
            if (spot != null) break;
        }
        if (spot == null) return null;
        UnknownEntity hunter = Motion.spawnUnknown(level, spot, Apparition.TALL_UNKNOWN,
                ApparitionAnim.SWAY, prey);
        StoryGroups.personal(() -> StoryAudio.loop(prey, StorySound.HEARTBEAT, 0.5F));
        StoryGroups.personal(() -> StoryText.you(prey, "you.mulberry_county.curfew_hunt"));
        var home = session.county.home(lead);
        BlockPos door = null;
        // The objective target is the front door found for the prey's position, else the home
        // anchor; it stays null when there is no home.
        if (home != null) {
            var d = Scenes.frontDoor(home, prey.m_20183_());
            door = d != null ? d.pos() : home.anchor();
        }
        // Read before the objective is set, but it can still be the get-inside key. finish turns
        // that case into an empty objective.
        String before = story.objective == null ? "" : story.objective;
        Objectives.set(lead, story, "objective.mulberry_county.get_inside_now", door);
        return new CurfewHunt(prey, hunter, before);
    }

    @Override
    public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        ticks++;
        if (over) return false;
        // If the prey is gone or out of the overworld, the hunter is released at once, with no
        // fade and no advancement.
        if (!prey.m_6084_() || prey.m_213877_() || !WorldUtil.inOverworld(prey)) {
            finish(lead, story, false);
            return false;
        }
        var home = session.county.home(lead);
        // Inside the home counts as safe at once, but being roofed only counts after 200 ticks, so
        // ducking under cover at the very start does not end the hunt.
        boolean safe = (home != null && home.isInside(prey.m_20183_()))
                || (WorldUtil.isRoofed(prey.m_9236_(), prey.m_20183_().m_7494_()) && ticks > 200);
        // At 2400 ticks the hunt ends as if the prey were safe, with the same line and
        // advancement.
        if (safe || ticks > 2400) {
            hunter.setAnim(ApparitionAnim.TILT_FADE);
            StoryGroups.personal(() -> StoryText.you(prey, "you.mulberry_county.curfew_safe"));
            Advancements.awardOne(prey, "curfew");
            finish(lead, story, true);
            return false;
        }
        Vec3 face = hunter.m_20182_().m_82520_(0, Apparition.TALL_UNKNOWN.height() * 0.7, 0);
        // The hunter freezes whenever its face point, 0.7 of its height up, is in the prey's view
        // by Gaze.isInView with 30.
        boolean watched = Gaze.isInView(prey, face, 30);
        double distance = hunter.m_20182_().m_82554_(prey.m_20182_());
        if (!watched) {
            // Speed rises with the difficulty ordinal and with closeness under 25 blocks. At
            // ordinal 1 and 10 blocks it is 0.16 + 0.07 + 15 × 0.004 = 0.29.
            double speed = 0.16 + 0.07 * Rules.difficulty(lead.f_8924_).ordinal()
                    + Math.max(0, 25 - distance) * 0.004;
            Motion.glide(hunter, prey.m_20182_(), speed);
            hunter.setAnim(ApparitionAnim.SWAY);
        }
        if (ticks % 40 == 0) {
            // Every 40 ticks the heartbeat volume is set to 0.4 + 0.6 × closer, where closer is 1
            // - distance/32 clamped to 0.3..1. At 16 blocks that gives 0.7; from about 22.4 blocks
            // out it stays at 0.58.
            float closer = (float) Math.max(0.3, Math.min(1.0, 1.0 - distance / 32.0));
            StoryGroups.personal(() -> StoryAudio.loop(prey, StorySound.HEARTBEAT, 0.4F + closer * 0.6F));
        }
        // A catch ends the hunt with a jumpscare and 4 damage but no advancement, and the hunter
        // still fades.
        if (distance < 1.8) {
            Scenes.jumpscare(session, prey, Apparition.CLOSET_BURST, 30);
            Scenes.hurt(prey, 4.0F);
            finish(lead, story, true);
            return false;
        }
        return true;
    }

    private void finish(ServerPlayer lead, PlayerStory story, boolean fade) {
        // Set first so tick stops at once, even though the hunter's release may be delayed.
        over = true;
        StoryGroups.personal(() -> StoryAudio.stop(prey, StorySound.HEARTBEAT));
        if (fade) {
            // let the hunter linger a moment before release
            StoryManager.session(lead).events.later(45, () -> StoryEntities.release(hunter));
        } else {
            StoryEntities.release(hunter);
        }
        // The old objective is restored only if get-inside is still active, so an objective set
        // elsewhere meanwhile is kept. A saved get-inside key becomes empty so it is not put back.
        if (Objectives.is(story, "objective.mulberry_county.get_inside_now")) {
            Objectives.set(lead, story, objectiveBefore.equals("objective.mulberry_county.get_inside_now")
                    ? "" : objectiveBefore);
        }
    }

    @Override
    public void dispose(ServerPlayer lead) {
        // Unlike finish, this stops the sound directly, releases the hunter at once and leaves the
        // objective as it is.
        StoryAudio.stop(prey, StorySound.HEARTBEAT);
        StoryEntities.release(hunter);
    }

    @Override
    public boolean blocksSleep() {
        return true;
    }
}
