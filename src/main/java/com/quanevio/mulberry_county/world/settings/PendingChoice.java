package com.quanevio.mulberry_county.world.settings;

import javax.annotation.Nullable;

/**
 * Mode and difficulty picked before a world exists; the next server start adopts them
 * (see {@link Rules#onServerStarted}).
 */
public final class PendingChoice {
    /**
     * Mode and difficulty are written separately, so one can be null while the other is set. Rules
     * handles each null on its own.
     */
    @Nullable
    private static volatile CountyMode mode;
    @Nullable
    private static volatile CountyDifficulty difficulty;

    private PendingChoice() {}

    public static void set(CountyMode m, CountyDifficulty d) {
        mode = m;
        difficulty = d;
    }

    /** Mode-only choice: the pending difficulty is left as it is. */
    public static void setMode(CountyMode m) {
        mode = m;
    }

    @Nullable
    public static CountyMode mode() {
        return mode;
    }

    @Nullable
    public static CountyDifficulty difficulty() {
        return difficulty;
    }

    /**
     * Called on every server start, so a pick is used by one world at most.
     */
    public static void clear() {
        mode = null;
        difficulty = null;
    }
}
