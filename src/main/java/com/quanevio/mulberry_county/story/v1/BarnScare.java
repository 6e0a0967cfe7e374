/*
 * Runs the barn scare as a four-stage state machine driven by tick. start plays panic at the barn
 * and swaps the objective to checking it. Stage 0 waits up to 1800 ticks for a player inside the
 * barn box. enter then darkens the barn and perches a crawler in the hay. After 50 ticks it rushes
 * the nearest player until they get home, are caught, or 1200 ticks pass. end and dispose both
 * stop the skitter loop and free the entity and lights; end also restores the earlier objective.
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
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.county.LightsOut;
import com.quanevio.mulberry_county.story.county.Objectives;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.Rules;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The horses panic in the barn. When someone goes in, the lights go out and
 * a crawler waits in the hayloft; then it rushes the nearest player until
 * they reach home or it gives up.
 */
public final class BarnScare implements LiveEvent {

    private final Farm farm;
    private int ticks;
    /**
     * stageTicks resets at each stage change, while ticks keeps counting from start.
     */
    private int stage; // 0 waiting, 1 it is there, 2 the run, 3 over
    private int stageTicks;
    @Nullable private LightsOut lanterns;
    @Nullable private UnknownEntity thing;
    /**
     * Empty when the story had no objective, so end can clear it back.
     */
    private final String objectiveBefore;

    private BarnScare(Farm farm, String objectiveBefore) {
        this.farm = farm;
        this.objectiveBefore = objectiveBefore;
    }

    @Nullable
    public static BarnScare start(ServerPlayer lead, PlayerStory story, StorySession session) {
        final Farm farm = CountyWorld.farm(lead.f_8924_);
        if (farm == null) return null;
        StoryAudio.at(lead, StorySound.HORSE_PANIC_LONG, Vec3.m_82512_(farm.at(33, 1, -13)), 1f, 1f);
        StoryText.you(lead, "you.mulberry_county.barn_panic");
        final String before = story.objective == null ? "" : story.objective;
        Objectives.set(lead, story, "objective.mulberry_county.check_barn", farm.at(33, 0, -8));
        // Read before check_barn is set, so this holds the prior objective. end() treats
        // a check_barn value as "no previous objective".
        return new BarnScare(farm, before);
    }

    private boolean inBarn(Vec3 pos) {
        final BlockPos rel = BlockPos.m_274446_(pos).m_121996_(farm.origin());
        // Bounds are relative to the farm origin. They are exclusive on x and z, so the wall lines
        // themselves don't count. Height runs inclusively from -1 to 7.
        return rel.m_123341_() > Farm.BARN_X0 && rel.m_123341_() < Farm.BARN_X1
                && rel.m_123343_() > Farm.BARN_Z0 && rel.m_123343_() < Farm.BARN_Z1
                && rel.m_123342_() >= -1 && rel.m_123342_() <= 7;
    }

    @Override
    public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        ticks++;
        stageTicks++;
        // Once the lights effect reports it is finished, it is dropped so end and dispose skip it.
        if (lanterns != null && !lanterns.tick(lead)) lanterns = null;
        switch (stage) {
            // Panic replays at stage ticks 100, 300, 500 and so on; the first player found inside
            // triggers enter for the whole group.
            case 0 -> {
                // Wait for someone to enter the barn, or give up after a while
                if (stageTicks % 200 == 100)
                    StoryAudio.at(lead, StorySound.HORSE_PANIC, Vec3.m_82512_(farm.at(33, 1, -13)), 1f, 0.9f);
                for (var p : Scenes.here(lead))
                    if (inBarn(p.m_20182_())) { enter(lead, p); return true; }
                // 1800 ticks with nobody entering ends the scare without the chase or the award.
                if (stageTicks > 1800) { end(lead, story, false); return false; }
            }
            case 1 -> {
                if (stageTicks == 30) StoryText.you(lead, "you.mulberry_county.barn_what");
                // At 50 ticks the crawler switches to its rush and the objective points at the
                // front door.
                if (stageTicks >= 50) {
                    stage = 2;
                    stageTicks = 0;
                    if (thing != null) thing.setAnim(ApparitionAnim.CRAWL_RUSH);
                    StoryAudio.loopAt(lead, StorySound.CRAWL_SKITTER, Vec3.m_82512_(farm.at(33, 1, -13)), 1f);
                    Objectives.set(lead, story, "objective.mulberry_county.go_home", farm.frontDoor());
                }
            }
            case 2 -> {
                // The target is re-chosen every tick, so it can switch to whichever player is now
                // closest.
                final ServerPlayer prey = thing == null ? null : Scenes.nearest(lead, thing.m_20182_());
                if (thing == null || prey == null) { end(lead, story, true); return false; }
                // Reaching home or lasting 1200 ticks both count as escaping, and both award BARN
                // to the group.
                if (session.county.isHome(prey) || stageTicks > 1200) {
                    // Home in time, or the chase ran out.
                    thing.setAnim(ApparitionAnim.FLEE);
                    StoryText.you(prey, "you.mulberry_county.barn_safe");
                    Advancements.award(lead, Advancements.BARN);
                    end(lead, story, true);
                    return false;
                }
                // Speed grows with the difficulty ordinal: ordinal 2 gives 0.22 + 0.12 = 0.34 per
                // tick.
                final double speed = 0.22 + 0.06 * Rules.difficulty(lead.f_8924_).ordinal();
                Motion.glide(thing, prey.m_20182_(), speed);
                // Within 1.6 blocks counts as a catch: one jumpscare and 6 damage, with no award.
                if (thing.m_20182_().m_82554_(prey.m_20182_()) < 1.6) {
                    // Caught: one hit, then it is over.
                    Scenes.jumpscare(session, prey, Apparition.CLOSET_BURST, 30);
                    Scenes.hurt(prey, 6F);
                    end(lead, story, true);
                    return false;
                }
            }
            default -> { return false; }
        }
        return true;
    }

    private void enter(ServerPlayer lead, ServerPlayer who) {
        stage = 1;
        stageTicks = 0;
        // The box's far z edge is BARN_Z1 + 1, one block past the bound inBarn uses.
        lanterns = LightsOut.startBox(lead, farm.at(Farm.BARN_X0, 0, Farm.BARN_Z0), farm.at(Farm.BARN_X1, 7, Farm.BARN_Z1 + 1));
        if (lanterns != null) lanterns.hold().noFlicker();
        final Vec3 hay = Vec3.m_82539_(farm.at(38, 2, -16));
        // Spawned at the hayloft with the entering player passed in.
        thing = Motion.spawnUnknown(lead.m_284548_(), hay, Apparition.CRAWLER, ApparitionAnim.PERCH, who);
        StoryAudio.at(lead, StorySound.CRAWL_SKITTER, hay, 0.8f, 0.7f);
    }

    private void end(ServerPlayer lead, PlayerStory story, boolean entered) {
        stage = 3;
        StoryAudio.stop(lead, StorySound.CRAWL_SKITTER);
        if (thing != null) {
            final var t = thing;
            thing = null;
            // Release is queued 12 ticks later through the session's events, so the entity stays
            // briefly after the scare ends.
            StoryManager.session(lead).events.later(12, () -> StoryEntities.release(t));
        }
        // The objective is restored only if it is still check_barn or go_home, so one set
        // meanwhile by something else is kept.
        if (lanterns != null) { lanterns.release(); lanterns.dispose(); lanterns = null; }
        // Restore the objective from before the scare
        if (Objectives.is(story, "objective.mulberry_county.check_barn")
                || Objectives.is(story, "objective.mulberry_county.go_home"))
            Objectives.set(lead, story, objectiveBefore.equals("objective.mulberry_county.check_barn")
                    ? "" : objectiveBefore);
    }

    @Override
    public void dispose(ServerPlayer lead) {
        // Unlike end, this frees the entity at once and disposes the lights without releasing
        // them.
        StoryAudio.stop(lead, StorySound.CRAWL_SKITTER);
        StoryEntities.release(thing); thing = null;
        if (lanterns != null) { lanterns.dispose(); lanterns = null; }
    }
}
