package com.quanevio.mulberry_county.entity;

/**
 * How an apparition moves, separate from the {@link Apparition} drawing it
 * shows.
 *
 * <p>Ordinals are wire ids, so entries are appended, never reordered.
 */
public enum ApparitionAnim {
    STILL,
    FADE_IN,
    FADE_OUT,
    EMERGE,
    JITTER,
    TREE_LEAN_OUT,
    TREE_PEEK,
    TREE_RETREAT,
    TREE_HIDDEN,
    WINDOW_RISE,
    WINDOW_SWIPE,
    WINDOW_SINK,
    LUNGE,
    HUNT,
    SWAY,
    CRAWL,
    CRAWL_RUSH,
    PERCH,
    TAKE_OFF,
    HOVER,
    TILT_FADE,
    FLEE,
    PEER,
    CEILING,
    CREEP_TILT,
    /**
     * New motions go after LEAN; the id is sent as a byte, and unknown ids read back as STILL.
     */
    LEAN;

    public static ApparitionAnim byId(int id) {
        ApparitionAnim[] all = values();
        return id >= 0 && id < all.length ? all[id] : STILL;
    }
}
