/*
 * Catalogues the story's sounds, each pairing a registered event with the sound source it is
 * stored under, a length in ticks and optional subtitles. A numeric id maps to an entry through
 * byId by ordinal position. Entries hold the RegistryObject rather than the resolved event, so the
 * enum can load before sounds are registered. event() then resolves the sound on each call, which
 * only works after registration.
 */
package com.quanevio.mulberry_county.registry;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.RegistryObject;

public enum StorySound {
    /**
     * byId uses each constant's ordinal as its id: WOODS_SCREAM is 0, KNOCK is 2 and SIREN is 52
     * of 53 entries. Inserting, removing or reordering constants shifts every later id, so any id
     * held outside the enum would then point to a different sound.
     */
    WOODS_SCREAM(ModSounds.SCREAMING_FROM_THE_WOODS, SoundSource.AMBIENT, 61),
    WHISPER(ModSounds.WHISPERING, SoundSource.AMBIENT, 223),
    KNOCK(ModSounds.OLD_MAN_KNOCKING, SoundSource.HOSTILE, 41),
    VOICELINE(ModSounds.OLD_MAN_VOICELINE, SoundSource.HOSTILE, 138),
    CHOKING(ModSounds.OLD_MAN_CHOKING, SoundSource.HOSTILE, 137),
    DISTURBING_SCREAM(ModSounds.DISTURBING_SCREAMING, SoundSource.HOSTILE, 59),
    UNKNOWN_AT_WINDOW(ModSounds.UNKNOWN_AT_WINDOW, SoundSource.HOSTILE, 135),
    FLAT_MUSIC(ModSounds.FLAT_BIOME_MUSIC, SoundSource.AMBIENT, 1503),
    FLAT_BOOK_CLOSED(ModSounds.FLAT_BOOK_CLOSED, SoundSource.MASTER, 331),
    UNKNOWN_RIPPED_APART(ModSounds.UNKNOWN_RIPPED_APART, SoundSource.HOSTILE, 34),
    /**
     * Durations are in game ticks at 20 per second: 1893 ticks is about 94.7 seconds.
     */
    BACKGROUND_MUSIC1(ModSounds.BACKGROUND_MUSIC1, SoundSource.MUSIC, 1893),
    BACKGROUND_MUSIC2(ModSounds.BACKGROUND_MUSIC2, SoundSource.MUSIC, 1528),
    BACKGROUND_MUSIC3(ModSounds.BACKGROUND_MUSIC3, SoundSource.MUSIC, 1946),
    BACKGROUND_MUSIC4(ModSounds.BACKGROUND_MUSIC4, SoundSource.MUSIC, 1898),
    MAZE_MUSIC(ModSounds.MAZE_MUSIC, SoundSource.MASTER, 1676),
    EMERGENCY_ALARM(ModSounds.EMERGENCY_ALARM, SoundSource.MASTER, 321),
    TV_STATIC(ModSounds.TV_STATIC, SoundSource.MASTER, 80),
    HEARTBEAT(ModSounds.HEARTBEAT, SoundSource.MASTER, 493),
    HORSE_PANIC(ModSounds.HORSE_PANIC, SoundSource.NEUTRAL, 28),
    HORSE_PANIC_LONG(ModSounds.HORSE_PANIC_LONG, SoundSource.NEUTRAL, 124),
    UNKNOWN_SHRIEK(ModSounds.UNKNOWN_SHRIEK, SoundSource.HOSTILE, 67),
    CLOSET_BANGING(ModSounds.CLOSET_BANGING, SoundSource.HOSTILE, 402),
    CLOSET_BURST(ModSounds.CLOSET_BURST, SoundSource.HOSTILE, 21),
    CRAWL_SKITTER(ModSounds.CRAWL_SKITTER, SoundSource.HOSTILE, 86),
    LIGHTS_OUT(ModSounds.LIGHTS_OUT, SoundSource.BLOCKS, 36),
    LIGHT_CLICK(ModSounds.LIGHT_CLICK, SoundSource.BLOCKS, 3),
    REMAINS_SQUELCH(ModSounds.REMAINS_SQUELCH, SoundSource.HOSTILE, 12),
    DISTANT_HOWL(ModSounds.DISTANT_HOWL, SoundSource.AMBIENT, 100),
    MORNING_RADIO(ModSounds.MORNING_RADIO, SoundSource.MASTER, 1564, Subtitles.RADIO),
    PHONE_RING(ModSounds.PHONE_RING, SoundSource.MASTER, 53),
    CALL_BENSON(ModSounds.CALL_BENSON, SoundSource.MASTER, 422, Subtitles.BENSON),
    CALL_CHRIS(ModSounds.CALL_CHRIS, SoundSource.MASTER, 557, Subtitles.CHRIS),
    CALL_BREATHING(ModSounds.CALL_BREATHING, SoundSource.MASTER, 277, Subtitles.BREATHING),
    MAZE_STEPS_APPROACH(ModSounds.MAZE_STEPS_APPROACH, SoundSource.HOSTILE, 91),
    MAZE_KNOCKING(ModSounds.MAZE_KNOCKING, SoundSource.HOSTILE, 140),
    MAZE_STEPS_LEAVE(ModSounds.MAZE_STEPS_LEAVE, SoundSource.HOSTILE, 92),
    DOOR_CREAK(ModSounds.DOOR_CREAK, SoundSource.BLOCKS, 30),
    DOOR_SLAM(ModSounds.DOOR_SLAM, SoundSource.BLOCKS, 12),
    CREAK(ModSounds.CREAK, SoundSource.AMBIENT, 6),
    TWIG_SNAP(ModSounds.TWIG_SNAP, SoundSource.AMBIENT, 6),
    CALL_CHRIS_ROADBLOCK(ModSounds.CALL_CHRIS_ROADBLOCK, SoundSource.MASTER, 480, Subtitles.CHRIS_ROADBLOCK),
    CALL_CHRIS_TONIGHT(ModSounds.CALL_CHRIS_TONIGHT, SoundSource.MASTER, 280, Subtitles.CHRIS_TONIGHT),
    CALL_CHRIS_REAL(ModSounds.CALL_CHRIS_REAL, SoundSource.MASTER, 320, Subtitles.CHRIS_REAL),
    CALL_SHERIFF(ModSounds.CALL_SHERIFF, SoundSource.MASTER, 400, Subtitles.SHERIFF),
    /**
     * These five entries share one event and duration. Only their subtitles tell them apart, so
     * code must keep the enum constant rather than the SoundEvent to know which message is
     * playing.
     */
    MACHINE_1(ModSounds.MACHINE_MESSAGE, SoundSource.MASTER, 320, Subtitles.MACHINE_1),
    MACHINE_2(ModSounds.MACHINE_MESSAGE, SoundSource.MASTER, 320, Subtitles.MACHINE_2),
    MACHINE_3(ModSounds.MACHINE_MESSAGE, SoundSource.MASTER, 320, Subtitles.MACHINE_3),
    MACHINE_4(ModSounds.MACHINE_MESSAGE, SoundSource.MASTER, 320, Subtitles.MACHINE_4),
    MACHINE_5(ModSounds.MACHINE_MESSAGE, SoundSource.MASTER, 320, Subtitles.MACHINE_5),
    VOICE_CHRIS_DOOR(ModSounds.MUFFLED_VOICE, SoundSource.HOSTILE, 361, Subtitles.CHRIS_DOOR),
    VOICE_HIKERS(ModSounds.MUFFLED_HIKERS, SoundSource.HOSTILE, 268, Subtitles.HIKERS),
    LAUGHTER(ModSounds.MUFFLED_LAUGHTER, SoundSource.AMBIENT, 210, Subtitles.LAUGHTER),
    SIREN(ModSounds.SIREN, SoundSource.MASTER, 242);

    /**
     * Kept unresolved so that creating the constants does not require the sound registry to be
     * filled.
     */
    private final RegistryObject<SoundEvent> event;
    private final SoundSource source;
    /**
     * Length in ticks, stored as given. Nothing here checks it against the actual audio.
     */
    private final int durationTicks;
    /**
     * Null for every entry built with the three-argument constructor, such as SIREN.
     */
    @Nullable
    private final Subtitles subtitles;

    /**
     * Delegates with null subtitles, so each entry either carries Subtitles or has none.
     */
    StorySound(RegistryObject<SoundEvent> event, SoundSource source, int durationTicks) {
        this(event, source, durationTicks, null);
    }

    StorySound(RegistryObject<SoundEvent> event, SoundSource source, int durationTicks, @Nullable Subtitles subtitles) {
        this.event = event;
        this.source = source;
        this.durationTicks = durationTicks;
        this.subtitles = subtitles;
    }

    @Nullable
    public Subtitles subtitles() {
        return subtitles;
    }

    /**
     * Calls get() on every use. Before the register has run, the RegistryObject holds no value and
     * this call fails.
     */
    public SoundEvent event() {
        return event.get();
    }

    public SoundSource source() {
        return source;
    }

    public int durationTicks() {
        return durationTicks;
    }

    // Out-of-range ids fall back to the first sound
    public static StorySound byId(int id) {
        // values() returns a fresh copy each call, so this is taken once. For example, byId(1)
        // gives WHISPER, while byId(-1) and byId(53) both fall back to WOODS_SCREAM.
        StorySound[] values = values();

        return id >= 0 && id < values.length ? values[id] : WOODS_SCREAM;
    }
}
