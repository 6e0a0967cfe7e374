/*
 * Progress steps within phase 4, stored by ordinal; byId turns any id outside 0 to 4, such as -1
 * or 5, into SUNRISE.
 */
package com.quanevio.mulberry_county.story;

/**
 * 第 4 阶段内部的进度。
 */
public enum Phase4Stage {
    SUNRISE,
    SECOND_MESSAGE,
    NOON,
    CHEST,
    BOOK;

    /**
     * 按序号取值，越界时回落到 {@link #SUNRISE}。
     */
    public static Phase4Stage byId(int id) {
        Phase4Stage[] values = values();
        return id >= 0 && id < values.length ? values[id] : SUNRISE;
    }
}
