package com.quanevio.mulberry_county.network;

/** How a story line should render. */
public enum TextStyle {
    NARRATION,
    OMINOUS,
    NOTICE,
    YOU;

    /**
     * Ids outside the constant range, including negative bytes, fall back to NARRATION.
     */
    public static TextStyle byId(int id) {
        TextStyle[] values = values();
        return id >= 0 && id < values.length ? values[id] : NARRATION;
    }
}
