package com.quanevio.mulberry_county.world.settings;

/**
 * Saved worlds store a difficulty by its id string, so renaming an id makes existing worlds load
 * as NORMAL. Constructor arguments follow the field order below.
 */
public enum CountyDifficulty {
    /** The baseline; every multiplier at face value. */
    NORMAL("normal", 1.0F, 1.0F, 200, 3600, 1.0F, 0, false, 64, true, false),
    /** Denser scares, sharper damage, shorter timers. */
    HARD("hard", 1.6F, 1.75F, 140, 2400, 1.35F, 6000, false, 12, true, false),
    /** Highest scare rate, near one-shot damage, low-battery flicker, no markers or hints, one life. */
    NIGHTMARE("nightmare", 2.4F, 100.0F, 100, 1800, 1.7F, 3000, true, 0, false, true);

    private final String id;
    /** Multiplies the scare rate (see {@link Rules#scareRate}). */
    public final float scareRate;
    /** Multiplies damage (see {@link Rules#damage}). */
    public final float damage;
    /** Hiding timer in ticks; lower = faster. */
    public final int hideTicks;
    /** Maze timer in ticks; lower = faster. */
    public final int mazeTicks;
    /** Closet speed multiplier; higher = faster. */
    public final float closetSpeed;
    /** Flashlight battery timer in ticks. */
    public final int batteryTicks;
    /** Whether the torch flickers on its own when the battery runs low. */
    public final boolean lowBatteryFlicker;
    /** Marker range in blocks. */
    public final int markerRange;
    /** Whether hints show at all. */
    public final boolean hints;
    /** Whether a player has only one life. */
    public final boolean oneLife;

    CountyDifficulty(String id, float scareRate, float damage, int hideTicks, int mazeTicks,
            float closetSpeed, int batteryTicks, boolean lowBatteryFlicker, int markerRange,
            boolean hints, boolean oneLife) {
        this.id = id;
        this.scareRate = scareRate;
        this.damage = damage;
        this.hideTicks = hideTicks;
        this.mazeTicks = mazeTicks;
        this.closetSpeed = closetSpeed;
        this.batteryTicks = batteryTicks;
        this.lowBatteryFlicker = lowBatteryFlicker;
        this.markerRange = markerRange;
        this.hints = hints;
        this.oneLife = oneLife;
    }

    public String id() {
        return id;
    }

    /**
     * Matches the lowercase id or the constant name in any case. An unknown or null id gives
     * NORMAL.
     */
    public static CountyDifficulty byId(String id) {
        for (CountyDifficulty d : values()) {
            if (d.id.equals(id) || d.name().equalsIgnoreCase(id)) {
                return d;
            }
        }
        return NORMAL;
    }

    /**
     * Depends on declaration order. An out-of-range ordinal gives NORMAL.
     */
    public static CountyDifficulty byOrdinal(int ordinal) {
        CountyDifficulty[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NORMAL;
    }
}
