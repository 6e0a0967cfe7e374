/*
 * Names the keys of a story's v1 compound tag and gives typed read and write helpers over it. Each
 * setter writes to s.v1 and then calls markDirty on the story, so going through these methods
 * rather than writing the tag directly keeps the story flagged as changed. Positions are stored as
 * nested tags through NbtUtils.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.story.PlayerStory;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtUtils;

/** Version-1 story state keys and accessors. */
public final class V1 {
    public static final String STRANDED_STAGE = "strandedStage";

    /**
     * Keys used with the accessors below; Upgrades uses the literal "watcherStep", which matches
     * WATCHER_STEP.
     */
    public static final String CAMP = "camp";
    public static final String CAMP_CHEST = "campChest";
    public static final String CAMP_RADIO = "campRadio";
    public static final String CRATE = "crate";
    public static final String ROADBLOCK = "roadblock";
    public static final String LOGBOOK = "logbook";
    public static final String SCIENTIST = "scientist";
    public static final String NOTES = "notes";
    public static final String CHRIS_CALLS = "chrisCalls";
    public static final String HIKERS_NIGHT = "hikersNight";
    public static final String FAKE_CHRIS_DONE = "fakeChrisDone";
    public static final String LAST_NIGHT = "lastNight";
    public static final String LAST_NIGHT_STAGE = "lastNightStage";
    public static final String ENDED = "ended";
    public static final String CHORE_DAY = "choreDay";
    public static final String CHORE_STEP = "choreStep";
    public static final String MACHINE_DAY = "machineDay";
    public static final String MACHINE_HEARD = "machineHeard";
    public static final String BENSON_DONE = "bensonDone";
    public static final String BIKES = "bikes";
    public static final String OBJECTIVE_TARGET = "objTarget";
    public static final String SCARE_DAY = "scareDay";
    public static final String SCARES_TONIGHT = "scaresTonight";
    public static final String WATCHER_STEP = "watcherStep";
    public static final String DAY_SCARE_DAY = "dayScareDay";

    public static final String NIGHT_SHOWN = "nightShown";
    public static final String DAY_SHOWN = "dayShown";
    public static final String FREE_BIG_DAY = "freeBigDay";
    public static final String MIRROR_CRACKED = "mirrorCracked";

    private V1() {
    }

    public static int counter(PlayerStory s, String key) {
        return s.v1.m_128451_(key);
    }

    public static void setCounter(PlayerStory s, String key, int v) {
        s.v1.m_128405_(key, v);
        s.markDirty();
    }

    /**
     * Unlike counter and flag, returns def when the key is absent.
     */
    public static long getLong(PlayerStory s, String key, long def) {
        // The presence check decides between the stored long and def, so a stored 0 is returned as
        // 0 rather than def.
        return s.v1.m_128441_(key) ? s.v1.m_128454_(key) : def;
    }

    public static void setLong(PlayerStory s, String key, long v) {
        s.v1.m_128356_(key, v);
        s.markDirty();
    }

    public static boolean flag(PlayerStory s, String key) {
        return s.v1.m_128471_(key);
    }

    public static void setFlag(PlayerStory s, String key, boolean v) {
        s.v1.m_128379_(key, v);
        s.markDirty();
    }

    @Nullable
    public static BlockPos pos(PlayerStory s, String key) {
        // Returns null only when the key is absent; a present key is decoded by NbtUtils.
        return s.v1.m_128441_(key) ? NbtUtils.m_129239_(s.v1.m_128469_(key)) : null;
    }

    /**
     * Passing null removes the key, so a later pos read returns null; either way the story is
     * marked dirty.
     */
    public static void pos(PlayerStory s, String key, @Nullable BlockPos pos) {
        if (pos == null) {
            s.v1.m_128473_(key);
        } else {
            s.v1.m_128365_(key, NbtUtils.m_129224_(pos));
        }
        s.markDirty();
    }
}
