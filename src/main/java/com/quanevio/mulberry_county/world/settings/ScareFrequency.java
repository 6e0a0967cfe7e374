package com.quanevio.mulberry_county.world.settings;

/** The player's own tempo dial, folded into the County's scare rate. */
public enum ScareFrequency {
    /** Fewer scares. */
    LOW(0.55F),
    /**
     * Unknown saved ordinals fall back to this preset.
     */
    NORMAL(1.0F),
    /** More scares. */
    HIGH(1.6F);

    public final float multiplier;

    ScareFrequency(float multiplier) {
        this.multiplier = multiplier;
    }

    /** The next preset, cycling. */
    public ScareFrequency next() {
        // HIGH wraps round to LOW.
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * GameSettings saves this ordinal, so the constant order is part of the save format.
     */
    public static ScareFrequency byOrdinal(int ordinal) {
        ScareFrequency[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NORMAL;
    }
}
