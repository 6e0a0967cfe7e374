package com.quanevio.mulberry_county.story;

/**
 * The story chain, stored by name and resolved back through {@link #byName}.
 * Unknown names fall back to {@link #PHASE_1}; the old name
 * {@code BETA_COMPLETE} maps to {@link #AFTERMATH}.
 */
public enum StoryPhase {
    PHASE_1,

    PHASE_2,

    PHASE_3,

    PHASE_4,

    PHASE_5,

    /**
     * Names are what gets stored; renaming a constant sends saved progress to PHASE_1 unless
     * byName maps the old name.
     */
    AFTERMATH;

    public static StoryPhase byName(String name) {
        // Checked before the loop, since no constant has this name.
        if ("BETA_COMPLETE".equals(name)) return AFTERMATH;
        for (StoryPhase phase : values()) {
            if (phase.name().equals(name)) return phase;
        }
        // Unknown names and null, which equals nothing, restart at PHASE_1.
        return PHASE_1;
    }
}
