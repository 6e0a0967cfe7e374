/*
 * Holds the subtitle script for each scripted sound as a fixed list of lines. Each line covers a
 * half-open tick range [from, to) and carries an optional speaker and a translation key. Callers
 * ask at(ticks) for the line to show at a tick offset and end() for how long the script runs. Line
 * turns its short speaker and key into full translation keys. MACHINE_1 to MACHINE_5 share one
 * answering-machine timeline built by machine() and differ only in their two middle lines.
 */
package com.quanevio.mulberry_county.registry;

import java.util.List;

import javax.annotation.Nullable;

/**
 * 字幕台本：每条台词占时间轴上的一段 tick。
 */
public enum Subtitles {
    /**
     * Ranges are half-open, so the tick shared by two lines belongs to the later one. At 299,
     * radio.4 has already ended and radio.static shows. Gaps such as 36 to 46 show nothing. Lines
     * with a null speaker, such as static and music, have no speaker name.
     */
    RADIO(List.of(
            line(20, 36, "radio", "radio.0"),
            line(46, 90, "radio", "radio.1"),
            line(96, 157, "radio", "radio.2"),
            line(166, 244, "radio", "radio.3"),
            line(262, 299, "radio", "radio.4"),
            line(299, 323, null, "radio.static"),
            line(323, 352, "radio", "radio.5"),
            line(360, 400, "radio", "radio.6"),
            line(412, 448, "radio", "radio.7"),
            line(454, 502, "radio", "radio.8"),
            line(506, 570, null, "radio.music")
    )),
    BENSON(List.of(
            line(2, 34, "benson", "benson.0"),
            line(34, 88, "henry", "benson.1"),
            line(90, 136, "benson", "benson.2"),
            line(138, 174, "henry", "benson.3"),
            line(178, 246, "benson", "benson.4"),
            line(255, 312, "benson", "benson.5"),
            line(316, 362, "henry", "benson.6"),
            line(365, 394, "benson", "benson.7"),
            line(410, 440, null, "benson.hang_up")
    )),
    CHRIS(List.of(
            line(6, 56, "machine", "chris.0"),
            line(84, 156, "chris", "chris.1"),
            line(176, 194, "chris", "chris.2"),
            line(226, 300, "chris", "chris.3"),
            line(352, 454, "chris", "chris.4"),
            line(486, 560, "machine", "chris.5")
    )),
    /**
     * The key breathing.breathing appears in two separate ranges, so the same text shows again
     * from 124 after the caller line ends.
     */
    BREATHING(List.of(
            line(0, 46, null, "breathing.breathing"),
            line(46, 124, "caller", "breathing.0"),
            line(124, 270, null, "breathing.breathing"),
            line(270, 300, null, "breathing.ends")
    )),
    CHRIS_ROADBLOCK(List.of(
            line(0, 30, null, "line.static"),
            line(30, 110, "chris", "roadblock.0"),
            line(110, 170, "henry", "roadblock.1"),
            line(170, 270, "chris", "roadblock.2"),
            line(270, 350, "chris", "roadblock.3"),
            line(350, 440, "chris", "roadblock.4"),
            line(440, 480, null, "line.dead")
    )),
    CHRIS_TONIGHT(List.of(
            line(0, 90, "chris", "tonight.0"),
            line(90, 170, "chris", "tonight.1"),
            line(170, 230, "henry", "tonight.2"),
            line(230, 280, null, "line.click")
    )),
    CHRIS_REAL(List.of(
            line(0, 80, "chris", "real.0"),
            line(80, 150, "henry", "real.1"),
            line(150, 230, "chris", "real.2"),
            line(230, 290, "chris", "real.3"),
            line(290, 320, null, "line.dead")
    )),
    SHERIFF(List.of(
            line(0, 30, null, "line.static"),
            line(30, 120, "sheriff", "sheriff.0"),
            line(120, 210, "sheriff", "sheriff.1"),
            line(210, 300, "sheriff", "sheriff.2"),
            line(300, 370, "sheriff", "sheriff.3"),
            line(370, 400, null, "line.dead")
    )),
    /**
     * A null first speaker, as in MACHINE_3 and MACHINE_4, gives a middle line with no speaker
     * name, used for the static and breathing sounds.
     */
    MACHINE_1(machine("chris", "machine1.0", "chris", "machine1.1")),
    MACHINE_2(machine("sheriff", "machine2.0", "sheriff", "machine2.1")),
    MACHINE_3(machine(null, "line.static", "caller", "machine3.1")),
    MACHINE_4(machine(null, "breathing.breathing", "caller", "machine4.1")),
    MACHINE_5(machine("henry", "machine5.0", null, "machine5.1")),
    CHRIS_DOOR(List.of(
            line(0, 90, "chris_outside", "chris_door.0"),
            line(110, 200, "chris_outside", "chris_door.1"),
            line(220, 300, "chris_outside", "chris_door.2"),
            line(310, 361, null, "chris_door.3")
    )),
    HIKERS(List.of(
            line(0, 80, "hikers", "hikers.0"),
            line(90, 170, "hikers", "hikers.1"),
            line(180, 250, "hikers", "hikers.2"),
            line(250, 268, null, "hikers.3")
    )),
    LAUGHTER(List.of(
            line(0, 60, null, "laughter.0"),
            line(60, 140, "benson_outside", "laughter.1"),
            line(150, 210, null, "laughter.2")
    ));

    /** 台本。 */
    private final List<Line> lines;

    private Subtitles(List<Line> lines) {
        this.lines = lines;
    }

    /**
     * Short factory that keeps the constant tables compact; the arguments pass straight into the
     * Line record in the same order.
     */
    private static Line line(int from, int to, @Nullable String speaker, String key) {
        return new Line(from, to, speaker, key);
    }

    /**
     * 答录机台本：开头和结尾由答录机说，中间是两条留言（speaker 为 null 表示没有说话人）。
     */
    private static List<Line> machine(@Nullable String speaker1, String key1, @Nullable String speaker2, String key2) {
        // Fixed timeline: the machine speaks during 4 to 50, the first message runs 60 to 160, the
        // second 170 to 270, and the machine closes at 280 to 320. The gaps between them show no
        // subtitle, and end() of every machine script is 320.
        return List.of(
                line(4, 50, "machine", "machine.new"),
                line(60, 160, speaker1, key1),
                line(170, 270, speaker2, key2),
                line(280, 320, "machine", "machine.end")
        );
    }

    public List<Line> lines() {
        return lines;
    }

    /** 时间轴上 tick 处应该显示的那句，没有就是 null。 */
    @Nullable
    public Line at(int ticks) {
        // Scans in list order and returns the first line whose range contains the tick.
        // Overlapping lines would resolve to the earlier entry, and a tick before the first line,
        // in a gap, or at or past end() yields null.
        for (Line l : lines) {
            if (ticks >= l.from && ticks < l.to) {
                return l;
            }
        }
        return null;
    }

    /**
     * 整个台本的结束 tick，即所有台词中最晚的结束点。
     */
    public int end() {
        // Starts at 0, so an empty list would give 0. Taking the maximum instead of the last
        // entry's end keeps the result right even if lines were listed out of order. RADIO gives
        // 570.
        int end = 0;
        for (Line l : lines) {
            end = Math.max(end, l.to);
        }
        return end;
    }

    public record Line(int from, int to, @Nullable String speaker, String key) {
        /**
         * 说话人的显示名键，null 表示没有说话人。
         */
        @Nullable
        public String speakerKey() {
            // With speaker "radio" this yields "subtitle.mulberry_county.speaker.radio"; a null
            // speaker yields null, not a key.
            return speaker == null ? null : "subtitle.mulberry_county.speaker." + speaker;
        }

        /**
         * 台词键。
         */
        public String textKey() {
            // The key "radio.0" becomes "subtitle.mulberry_county.radio.0". Unlike speakerKey,
            // this never returns null.
            return "subtitle.mulberry_county." + key;
        }
    }
}
