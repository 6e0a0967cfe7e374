/*
 * Chooses at most one background thought for the lead player per 20 calls, from a fixed priority
 * order of conditions (dusk, morning, low health, outside at night, flashlight off, weather,
 * depth, home at night, cellar, barn, then an idle hint). Each line has its own cooldown in the
 * cooldown map, checked and armed by once, and the first condition that passes says its line and
 * returns. The fields are per-instance state carried between calls: the call clock, an idle
 * counter for the hint and the day on which a night was last seen.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.item.FlashlightItem;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.GameSettings;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * The player's background thoughts: one line at a time, keyed to what is happening, each on its
 * own cooldown. Only while idle, awake and in the overworld.
 */
public final class Thoughts {
    private static final String KEY_PREFIX = "you.mulberry_county.t.";

    /**
     * Maps a thought key to the game time it last fired; keys that carry the day number make a
     * line once per day and add one map entry per day.
     */
    private final Map<String, Long> cooldown = new HashMap<>();
    /**
     * Counts calls, not game time; only every 20th call does any work.
     */
    private int clock;
    private int idleTicks;
    /**
     * Long.MIN_VALUE means no night has been seen since the last morning line.
     */
    private long nightSeen = Long.MIN_VALUE;

    public void tick(ServerPlayer lead, PlayerStory story, StorySession session) {
        if (++clock % 20 != 0) {
            return;
        }
        GameSettings settings = GameSettings.get(lead.f_8924_);
        // Silent in normal mode, and in Mulberry County before the arrival on day one.
        if (settings.mode == CountyMode.NORMAL_MODE
                || (story.phase == StoryPhase.PHASE_1 && !story.arrived
                && settings.mode == CountyMode.MULBERRY_COUNTY)) {
            return;
        }
        if (!session.isIdle() || lead.m_5803_() || !WorldUtil.inOverworld(lead)) {
            // Busy, asleep or elsewhere: the idle count starts over.
            idleTicks = 0;
            return;
        }
        ServerLevel level = lead.m_284548_();
        long full = level.m_46468_();
        long now = level.m_46467_();
        int tod = StoryTime.timeOfDay(full);
        long day = StoryTime.day(full);
        boolean home = session.county.isHome(lead);
        boolean roofed = WorldUtil.isRoofed(level, lead.m_20183_().m_7494_());
        boolean night = StoryTime.isUnknownHours(full);
        RandomSource random = lead.m_217043_();

        if (night) {
            nightSeen = day;
        }

        // Dusk outdoors — before the night settles.
        if (tod >= 11_000 && tod < 12_600 && !home && !roofed
                && once(now, "dusk" + day, StoryTime.DAY)) {
            say(lead, "dusk." + random.m_188503_(3));
            return;
        }
        // The first morning after a night has been seen.
        if ((tod >= 23_200 || tod < 800) && nightSeen != Long.MIN_VALUE
                && once(now, "morning" + (tod >= 23_200 ? day + 1 : day), StoryTime.DAY)) {
            nightSeen = Long.MIN_VALUE;
            say(lead, "morning." + random.m_188503_(4));
            return;
        }
        // Conditions appear in priority order, and once comes last in each test so that a cooldown
        // is only used up when its line is actually said.
        if (lead.m_21223_() <= 6f && once(now, "hurt", 3_600)) {
            say(lead, "hurt." + random.m_188503_(3));
            return;
        }
        // Away from home at night with no roof overhead.
        if (night && !home && !roofed && once(now, "outside_night", 2_400)) {
            say(lead, "outside_night." + random.m_188503_(4));
            return;
        }
        // Holding the flashlight switched off at night.
        ItemStack held = lead.m_21205_();
        if (night && held.m_150930_(ModItems.FLASHLIGHT.get()) && !FlashlightItem.isOn(held)
                && once(now, "flashlight", 6_000)) {
            say(lead, "flashlight_off");
            return;
        }
        if (level.m_46470_() && once(now, "thunder" + day, StoryTime.DAY)) {
            say(lead, "thunder");
            return;
        }
        if (level.m_46471_() && !level.m_46470_() && once(now, "rain" + day, StoryTime.DAY)) {
            say(lead, "rain");
            return;
        }
        if (WorldUtil.isUnderground(lead) && lead.m_20186_() < 30 && once(now, "deep", 6_000)) {
            say(lead, "deep." + random.m_188503_(2));
            return;
        }
        if (night && home && once(now, "home_night", 5_200)) {
            say(lead, "home_night." + random.m_188503_(4));
            return;
        }
        Farm farm = CountyWorld.farm(lead.f_8924_);
        if (farm != null) {
            BlockPos feet = lead.m_20183_();
            if (home && feet.m_123342_() < farm.origin().m_123342_() && once(now, "cellar", 12_000)) {
                say(lead, "cellar");
                return;
            }
            if (night && inBarn(farm, feet) && once(now, "barn" + day, StoryTime.DAY)) {
                say(lead, "barn");
                return;
            }
        }
        // With no objective, offer a hint after a while idle in daylight.
        boolean free = story.objective == null || story.objective.isEmpty();
        // idleTicks grows by 20 per evaluated pass only in daylight with no objective, and any
        // other pass resets it; 1,600 takes 80 such passes in a row.
        idleTicks = (free && !night) ? idleTicks + 20 : 0;
        // A hint also needs hints enabled for the difficulty and its 3,600 cooldown; while the
        // cooldown blocks it, idleTicks keeps growing.
        if (idleTicks >= 1_600 && settings.difficulty.hints && once(now, "hint", 3_600)) {
            idleTicks = 0;
            String mode = settings.mode == CountyMode.STRANDED ? "stranded." : "mulberry.";
            say(lead, "hint." + mode + random.m_188503_(4));
        }
    }

    /**
     * An inclusive box relative to the farm origin: the barn's X and Z bounds from Farm, and Y
     * from -1 to 10.
     */
    private static boolean inBarn(Farm farm, BlockPos feet) {
        BlockPos rel = feet.m_121996_(farm.origin());
        return rel.m_123341_() >= Farm.BARN_X0 && rel.m_123341_() <= Farm.BARN_X1
                && rel.m_123343_() >= Farm.BARN_Z0 && rel.m_123343_() <= Farm.BARN_Z1
                && rel.m_123342_() >= -1 && rel.m_123342_() <= 10;
    }

    /**
     * Returns true and stores now when the key is new or at least every has passed: with last at
     * 1,000 and every at 3,600, now 4,599 gives false and 4,600 gives true.
     */
    private boolean once(long now, String key, long every) {
        Long last = cooldown.get(key);
        if (last != null && now - last < every) {
            return false;
        }
        cooldown.put(key, now);
        return true;
    }

    private static void say(ServerPlayer lead, String id) {
        StoryText.you(lead, KEY_PREFIX + id);
    }
}
