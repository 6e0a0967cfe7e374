/*
 * Plays Benson's visit as a fixed tick timeline for the lead's home. Laughter starts at 20. Light
 * blocks circle the yard every 10 ticks from 40 to 300. Eggs hit windows at 120, 150 and 175, and
 * a window is smashed at 260. The lights are cleared at 320 and screams follow at 420 and 470. At
 * 560 it sets the story flags, awards BENSON and ends. clearBeams, used by the timeline and by
 * dispose, removes every light block the event placed. placeBikes is a separate helper that stands
 * the two bikes near fixed farm spots.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.block.ClawMarksBlock;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.county.GlassSmash;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Benson's visit: laughter in the yard, moving lights (a
 * {@link net.minecraft.world.level.block.LightBlock} at level 12),
 * eggs against the windows, a rock through the glass, then screams
 * further off and silence.
 */
public final class BensonVisit implements LiveEvent {

    private final House home;
    private final Farm farm;
    private int ticks;
    /**
     * Only positions this event turned into light blocks, so clearing never touches blocks it
     * didn't place.
     */
    private final List<BlockPos> beams = new ArrayList<>();
    /**
     * Guards the smash so it cannot repeat.
     */
    private boolean smashed;

    private BensonVisit(House home, Farm farm) {
        this.home = home;
        this.farm = farm;
    }

    @Nullable
    public static BensonVisit start(ServerPlayer lead, StorySession session) {
        final Farm farm = CountyWorld.farm(lead.f_8924_);
        final House home = session.county.home(lead);
        if (farm == null || home == null) return null;
        return new BensonVisit(home, farm);
    }

    @Override
    public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        ticks++;
        // Blocks go into the server's overworld, whatever level the lead is in.
        final ServerLevel level = lead.f_8924_.m_129783_();
        final Vec3 yard = Vec3.m_82512_(farm.at(10, 1, 24));
        if (ticks == 20) StoryAudio.at(lead, StorySound.LAUGHTER, yard, 1f, 1f);
        if (ticks == 90) StoryText.you(lead, "you.mulberry_county.benson_outside");
        // Flashlights in the yard: light-12 blocks, moving
        if (ticks >= 40 && ticks <= 300 && ticks % 10 == 0) {
            // Each step removes the last pair before placing new ones, so only up to two lights
            // exist at a time.
            clearBeams(level);
            for (int i = 0; i < 2; i++) {
                // The two lights sit 2.4 radians apart on an ellipse of radius 7 in x and 4 in z
                // around farm (10, 23). At tick 40, light 0 has angle 2.0 and lands at (7, 1, 27).
                final double a = ticks * 0.05 + i * 2.4;
                final BlockPos p = farm.at(10 + (int) Math.round(Math.cos(a) * 7), 1,
                        23 + (int) Math.round(Math.sin(a) * 4));
                // A position that isn't air is skipped for that step, so fewer than two lights may
                // show.
                if (level.m_8055_(p).m_60795_()) {
                    level.m_7731_(p, Blocks.f_152480_.m_49966_()
                            .m_61124_(LightBlock.f_153657_, 12), 3);
                    beams.add(p);
                }
            }
        }
        // Eggs against the windows, not every window
        if (ticks == 120 || ticks == 150 || ticks == 175)
            egg(level, lead, ticks / 25);
        if (ticks == 200) StoryAudio.at(lead, StorySound.LAUGHTER, yard, 0.8f, 1.1f);
        // A rock, once, and the glass with it
        if (ticks == 260 && !smashed) {
            smashed = true;
            // If no glass could be broken, the line about the rock is left out.
            final BlockPos broken = GlassSmash.smash(lead, home, false);
            if (broken != null) StoryText.you(lead, "you.mulberry_county.benson_rock");
        }
        if (ticks == 320) clearBeams(level);
        if (ticks == 420) {
            final Vec3 road = Vec3.m_82512_(farm.at(10, 3, 67));
            StoryAudio.at(lead, StorySound.WOODS_SCREAM, road, 1f, 1.1f);
        }
        if (ticks == 470) StoryAudio.at(lead, StorySound.DISTURBING_SCREAM,
                Vec3.m_82512_(farm.at(-10, 3, 62)), 0.8f, 1f);
        if (ticks == 560) {
            StoryText.you(lead, "you.mulberry_county.benson_silence");
            // Also sets the bikes flag along with marking the visit done.
            V1.setFlag(story, "bensonDone", true);
            V1.setFlag(story, "bikes", true);
            Advancements.award(lead, Advancements.BENSON);
            return false;
        }
        return true;
    }

    private void egg(ServerLevel level, ServerPlayer lead, int seed) {
        // Prefer south-facing windows, else any window
        final List<Map.Entry<BlockPos, Direction>> windows =
                new ArrayList<>(home.windows().entrySet());
        windows.removeIf(e -> e.getValue() != Direction.SOUTH);
        if (windows.isEmpty()) windows.addAll(home.windows().entrySet());
        if (windows.isEmpty()) return;
        // The index is floorMod(seed*7 + a random 0 to 2, count). With seed 4 and three windows,
        // 28 to 30 maps to 1, 2 or 0.
        final var w = windows.get(Math.floorMod(seed * 7 + lead.m_217043_().m_188503_(3),
                windows.size()));
        // The splat goes on the block just outside the window, in the direction it faces.
        final BlockPos outside = w.getKey().m_121945_(w.getValue());
        final BlockState splat = ModBlocks.EGG_SPLAT.get().m_49966_()
                .m_61124_(ClawMarksBlock.FACING, w.getValue());
        // Placed only into air where the state can survive; otherwise only the sounds play.
        if (level.m_8055_(outside).m_60795_() && splat.m_60710_(level, outside))
            level.m_7731_(outside, splat, 3);
        // Both sounds play even when no splat was placed.
        level.m_5594_(null, outside, SoundEvents.f_12388_, SoundSource.AMBIENT, 1f, 1.2f);
        level.m_5594_(null, outside, SoundEvents.f_11877_, SoundSource.AMBIENT, 0.8f, 0.8f);
    }

    private void clearBeams(ServerLevel level) {
        // A beam spot changed since placing is left as it is.
        for (final BlockPos p : beams)
            if (level.m_8055_(p).m_60713_(Blocks.f_152480_))
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        beams.clear();
    }

    /** Places the two bikes at the farm. */
    public static void placeBikes(ServerLevel level, Farm farm) {
        final BlockState bike = ModBlocks.BIKE.get().m_49966_();
        final BlockPos a = farm.at(13, 0, 33);
        final BlockPos b = farm.at(15, 0, 32);
        for (final BlockPos p : List.of(a, b)) {
            // Settle on standing ground near the anchor, if there is any.
            BlockPos at = p;
            // Scans from two above to three below the anchor for air over a sturdy top. If none is
            // found, the bike goes at the anchor itself.
            for (int dy = 2; dy >= -3; dy--) {
                final BlockPos q = p.m_6630_(dy);
                if (level.m_8055_(q).m_60795_()
                        && level.m_8055_(q.m_7495_()).m_60783_(level, q.m_7495_(),
                        Direction.UP)) { at = q; break; }
            }
            // The first bike faces east and the second north.
            level.m_7731_(at, bike.m_61124_(HorizontalDirectionalBlock.f_54117_,
                    p == a ? Direction.EAST : Direction.NORTH), 3);
        }
    }

    @Override
    public void dispose(ServerPlayer lead) {
        // Clears any lights still standing if the event is dropped before tick 320.
        clearBeams(lead.f_8924_.m_129783_());
    }
}
