package com.quanevio.mulberry_county.story;

/** Minecraft-time conventions (ticks within a 24000 day). */
public final class StoryTime {
    public static final int DAY = 24000;
    public static final int NOON = 6000;
    public static final int SUNSET = 12000;
    public static final int MIDNIGHT = 18000;
    public static final int SUNRISE = 23000;

    private StoryTime() {
    }

    public static long day(long dayTime) {
        // floorDiv rounds toward minus infinity, so dayTime -1 is day -1, not day 0.
        return Math.floorDiv(dayTime, DAY);
    }

    public static int timeOfDay(long dayTime) {
        // The result is always 0..23999; for example, -1 gives 23999 and 24500 gives 500.
        return (int) Math.floorMod(dayTime, (long) DAY);
    }

    /** The next night to come: today's before 11000, otherwise tomorrow's. */
    public static long upcomingNight(long dayTime) {
        // At 10999 this is today; at 11000 and after, including during tonight itself, it is
        // tomorrow.
        return timeOfDay(dayTime) < 11000 ? day(dayTime) : day(dayTime) + 1;
    }

    /** Sunset -> sunrise = "the night" events happen in. */
    public static boolean isDuringNight(long dayTime, long night) {
        int tod = timeOfDay(dayTime);
        return day(dayTime) == night && tod >= SUNSET && tod < SUNRISE;
    }

    public static boolean isNightOver(long dayTime, long night) {
        long d = day(dayTime);
        return d > night || (d == night && timeOfDay(dayTime) >= SUNRISE);
    }

    /** Deep night: from 13000 until just before sunrise. */
    public static boolean isUnknownHours(long dayTime) {
        int tod = timeOfDay(dayTime);
        return tod >= 13000 && tod < 22800;
    }

    /** The start (13000) of the next night after {@code dayTime}. */
    public static long nextNightStart(long dayTime) {
        long base = day(dayTime) * DAY + 13000;
        // The comparison is strict: at exactly 13000 the result is the next day's 13000.
        return base > dayTime ? base : base + DAY;
    }
}
