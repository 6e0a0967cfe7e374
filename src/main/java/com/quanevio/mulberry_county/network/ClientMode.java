/*
 * Lists the client effect modes that packets carry by their position in this list.
 */
package com.quanevio.mulberry_county.network;

/** 服务端同步给客户端的直接效果模式。 */
public enum ClientMode {
    /**
     * Position is the wire id, so both sides must share this order; inserting a constant changes
     * the id of every later mode.
     */
    NONE,
    OLD_MAN_ARRIVAL,
    DECISION,
    OLD_MAN_RESOLVE,
    RUN,
    FINAL_AREA,
    ENDING,
    FLAT_BIOME,
    FLAT_BIOME_BOOK_OPENED,
    OLD_MAN_KNOCKING,
    OUTSIDE_HOUSE,
    MAZE,
    MAZE_SEEKING,
    BROADCAST,
    CLOSET_HIDDEN,
    CLOSET_MINIGAME,
    JUMPSCARE,
    MAZE_ROOM,
    HOMEWORK,
    NIGHTMARE,
    INCOMING_BROADCAST,
    FAKE_CRASH,
    HIDE_COUNTDOWN,
    GAME_OVER,
    CREDITS,
    TV_LIVE;

    /** 按序号取模式，越界时回退为 NONE。 */
    public static ClientMode byId(int id) {
        ClientMode[] values = values();
        return id >= 0 && id < values.length ? values[id] : NONE;
    }
}
