package com.quanevio.mulberry_county.world.settings;

/**
 * Saved worlds store a mode by its id, so renaming an id changes what they load.
 */
public enum CountyMode {
    /** The full story mode. */
    MULBERRY_COUNTY("mulberry"),
    /** "Stranded in the County". */
    STRANDED("stranded"),
    /** No story at all. */
    NORMAL_MODE("normal");

    private final String id;

    CountyMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Whether this mode has a story. */
    public boolean hasStory() {
        return this != NORMAL_MODE;
    }

    /**
     * An unknown or null id falls back to MULBERRY_COUNTY, not NORMAL_MODE.
     */
    public static CountyMode byId(String id) {
        for (CountyMode m : values()) {
            if (m.id.equals(id) || m.name().equalsIgnoreCase(id)) {
                return m;
            }
        }
        return MULBERRY_COUNTY;
    }
}
