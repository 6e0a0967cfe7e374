package com.quanevio.mulberry_county.story.encounter;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.house.BrokenWindows;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.WorldUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * The timed run: the house's shell windows break one after another while the party is blinded.
 * Keeping every living member outside the house for {@link #ESCAPE_TICKS} escapes; running out
 * of time fails the run.
 */
public final class RunSequence {
    /** 15 seconds. */
    public static final int DURATION_TICKS = 300;
    /** 5 seconds outside, then the run ends in the survivors' favour. */
    public static final int ESCAPE_TICKS = 100;
    /** The first window breaks after this long. */
    private static final int FIRST_BREAK = 20;
    /** ... and the last one by here. */
    private static final int LAST_BREAK = 280;

    /** What one tick of the run decided. */
    public enum Result {CONTINUE, ESCAPED, FAILED }

    private final ServerLevel level;
    private final House house;
    /** Window-block positions in the order they shatter. */
    private final List<BlockPos> glass;
    /** Per-position break tick (parallel to {@link #glass}). */
    private final int[] breakAt;
    private int nextBreak;
    private int ticks;
    private int outsideTicks;

    private RunSequence(ServerLevel level, House house, List<BlockPos> glass, int[] breakAt) {
        this.level = level;
        this.house = house;
        this.glass = glass;
        this.breakAt = breakAt;
    }

    /** Blind the whole party, seal the run sequence's timetable. */
    public static RunSequence start(ServerPlayer player, StorySession session, House house, BlockPos triggerWindow) {
        // The copy is sorted below, so the house's own shell-glass list keeps its order.
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        List<BlockPos> glass = new ArrayList<>(house.shellGlass());
        // break order: broadly outward from the window they came through, with a jumble to it.
        Map<BlockPos, Double> order = new HashMap<>();
        for (BlockPos pos : glass) {
            order.put(pos, pos.m_123331_(triggerWindow) + random.m_188500_() * 4.0D);
        }
        glass.sort(Comparator.comparingDouble(order::get));
        int count = glass.size();
        int[] breakAt = new int[count];
        if (count > 0) {
            // 260 ticks are shared between the windows. For example, 10 windows give an interval
            // of 26, so window i breaks at 20 + 26*i plus a random offset below 13.
            int span = LAST_BREAK - FIRST_BREAK;
            // The clamp keeps breaks at least 3 and at most 40 ticks apart. For example, 3 windows
            // give 260 / 3 = 86, clamped to 40, so they break near ticks 20, 60 and 100.
            int interval = Math.max(3, Math.min(40, span / count));
            for (int i = 0; i < count; i++) {
                // The random bound is kept at least 1.
                breakAt[i] = FIRST_BREAK + i * interval + random.m_188503_(Math.max(1, interval / 2));
            }
        }

        // blind the whole party.
        for (ServerPlayer member : StoryGroups.members(player)) {
            // The blindness outlasts the run by 40 ticks.
            applyBlindness(member, DURATION_TICKS + 40);
        }
        session.sendState(player, ClientMode.RUN, DURATION_TICKS, Apparition.NONE, false, false);
        return new RunSequence(level, house, glass, breakAt);
    }

    /** One server tick. */
    public Result tick(ServerPlayer player, StorySession session) {
        ticks++;

        List<ServerPlayer> members = StoryGroups.members(player);
        for (ServerPlayer member : members) {
            // This restores blindness only for members in this level who have lost it. The length
            // shrinks with the time left, and applyBlindness raises it to at least 20.
            if (!member.m_21023_(MobEffects.f_19610_) && member.m_9236_() == this.level) {
                applyBlindness(member, DURATION_TICKS - ticks + 40);
            }
        }

        // A while loop, because several windows can fall due on the same tick. nextBreak only ever
        // advances.
        while (this.nextBreak < this.glass.size() && this.breakAt[this.nextBreak] <= this.ticks) {
            BlockPos pos = this.glass.get(this.nextBreak++);
            // A scheduled position that fails either check is still consumed, but it is neither
            // broken nor marked.
            if (this.level.m_46749_(pos) && WorldUtil.isGlass(this.level.m_8055_(pos))) {
                this.level.m_46961_(pos, false);
                BrokenWindows.mark(this.level, pos);
            }
        }

        // escape check - no living member in this level may be inside the house for ESCAPE_TICKS contiguous ticks
        boolean allOutside = true;
        for (ServerPlayer member : members) {
            if (member.m_6084_() && member.m_9236_() == this.level && this.house.isInside(member.m_20183_())) {
                allOutside = false;
            }
        }
        // Any member inside resets the count, so the ESCAPE_TICKS must be contiguous. The earliest
        // possible escape is tick 100.
        this.outsideTicks = allOutside ? this.outsideTicks + 1 : 0;
        // Escape is checked before the time limit, so an escape reached on tick 300 still wins.
        if (this.outsideTicks >= ESCAPE_TICKS) {
            return Result.ESCAPED;
        }
        if (this.ticks >= DURATION_TICKS) {
            return Result.FAILED;
        }
        return Result.CONTINUE;
    }

    public int ticks() {
        return this.ticks;
    }

    public int outsideTicks() {
        return this.outsideTicks;
    }

    public int glassCount() {
        return this.glass.size();
    }

    /** Add or restore the blindness the run uses (at least one second). */
    private static void applyBlindness(ServerPlayer player, int duration) {
        // Every grant lasts at least 20 ticks, even near the end of the run.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, Math.max(20, duration), 0, false, false, true));
    }

    /** Strip the run's blindness. */
    public static void clearEffects(ServerPlayer player) {
        player.m_21195_(MobEffects.f_19610_);
    }
}
