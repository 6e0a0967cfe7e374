/*
 * Progress steps within phase 5, looked up by ordinal. byId turns any id outside 0 to 8, such as
 * 9, into ARMED, so reordering the constants changes what each id means.
 */
package com.quanevio.mulberry_county.story;

/**
 * 第 5 阶段内部的进度。
 */
public enum Phase5Stage {
    ARMED,
    OLD_MAN,
    GUEST,
    WINDOW_PENDING,
    WINDOW_EVENT,
    RUN,
    FINAL_AREA,
    ENDING,
    OUTSIDE_HOUSE;

    /**
     * 按序号取值，越界时回落到 {@link #ARMED}。
     */
    public static Phase5Stage byId(int id) {
        Phase5Stage[] values = values();
        return id >= 0 && id < values.length ? values[id] : ARMED;
    }
}
