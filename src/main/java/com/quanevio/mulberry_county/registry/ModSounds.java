/*
 * Registers every custom sound event through one deferred register. Each field goes through
 * register, which uses the same string for the registry name and for the event's own location.
 * StorySound refers to these fields, so loading StorySound also loads this class. The events exist
 * only after registration runs, so code must resolve a field with get() no earlier than that.
 */
package com.quanevio.mulberry_county.registry;

import com.quanevio.mulberry_county.MulberryCounty;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

    /**
     * Every field below registers into this one register under the mulberry_county namespace. Its
     * entries are created when registration runs, not when the fields are initialized.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "mulberry_county");

    /**
     * Registration order follows field order, which only matters for finding entries. Lookups go
     * by name, and each name here must be unique or the register rejects it.
     */
    public static final RegistryObject<SoundEvent> SCREAMING_FROM_THE_WOODS = register("screaming_from_the_woods");
    public static final RegistryObject<SoundEvent> WHISPERING = register("whispering");
    public static final RegistryObject<SoundEvent> OLD_MAN_KNOCKING = register("old_man_knocking");
    public static final RegistryObject<SoundEvent> OLD_MAN_VOICELINE = register("old_man_voiceline");
    public static final RegistryObject<SoundEvent> OLD_MAN_CHOKING = register("old_man_choking");
    public static final RegistryObject<SoundEvent> DISTURBING_SCREAMING = register("disturbing_screaming");
    public static final RegistryObject<SoundEvent> UNKNOWN_AT_WINDOW = register("unknown_at_window");
    public static final RegistryObject<SoundEvent> FLAT_BIOME_MUSIC = register("flat_biome_music");
    /**
     * The field name is short but the registered name is the long string passed in. Anything that
     * looks up this sound by id must use the long string, not FLAT_BOOK_CLOSED.
     */
    public static final RegistryObject<SoundEvent> FLAT_BOOK_CLOSED = register("the_sound_that_comes_after_player_closes_book_and_quil_in_flat");
    public static final RegistryObject<SoundEvent> UNKNOWN_RIPPED_APART = register("unknown_ripped_apart");
    /**
     * The four background tracks are separate events with separate ids. StorySound gives each its
     * own duration, from 1528 to 1946 ticks.
     */
    public static final RegistryObject<SoundEvent> BACKGROUND_MUSIC1 = register("background_music1");
    public static final RegistryObject<SoundEvent> BACKGROUND_MUSIC2 = register("background_music2");
    public static final RegistryObject<SoundEvent> BACKGROUND_MUSIC3 = register("background_music3");
    public static final RegistryObject<SoundEvent> BACKGROUND_MUSIC4 = register("background_music4");
    public static final RegistryObject<SoundEvent> MAZE_MUSIC = register("maze_music");
    public static final RegistryObject<SoundEvent> EMERGENCY_ALARM = register("emergency_alarm");
    public static final RegistryObject<SoundEvent> TV_STATIC = register("tv_static");
    public static final RegistryObject<SoundEvent> HEARTBEAT = register("heartbeat");
    public static final RegistryObject<SoundEvent> HORSE_PANIC = register("horse_panic");
    public static final RegistryObject<SoundEvent> HORSE_PANIC_LONG = register("horse_panic_long");
    public static final RegistryObject<SoundEvent> UNKNOWN_SHRIEK = register("unknown_shriek");
    public static final RegistryObject<SoundEvent> CLOSET_BANGING = register("closet_banging");
    public static final RegistryObject<SoundEvent> CLOSET_BURST = register("closet_burst");
    public static final RegistryObject<SoundEvent> CRAWL_SKITTER = register("crawl_skitter");
    public static final RegistryObject<SoundEvent> LIGHTS_OUT = register("lights_out");
    public static final RegistryObject<SoundEvent> LIGHT_CLICK = register("light_click");
    public static final RegistryObject<SoundEvent> FLASHLIGHT_CLICK = register("flashlight_click");
    public static final RegistryObject<SoundEvent> SPINE_DRONE = register("spine_drone");
    public static final RegistryObject<SoundEvent> REMAINS_SQUELCH = register("remains_squelch");
    public static final RegistryObject<SoundEvent> DISTANT_HOWL = register("distant_howl");
    public static final RegistryObject<SoundEvent> MORNING_RADIO = register("morning_radio");
    public static final RegistryObject<SoundEvent> PHONE_RING = register("phone_ring");
    public static final RegistryObject<SoundEvent> CALL_BENSON = register("call_benson");
    public static final RegistryObject<SoundEvent> CALL_CHRIS = register("call_chris");
    public static final RegistryObject<SoundEvent> CALL_BREATHING = register("call_breathing");
    public static final RegistryObject<SoundEvent> MAZE_STEPS_APPROACH = register("maze_steps_approach");
    public static final RegistryObject<SoundEvent> MAZE_KNOCKING = register("maze_knocking");
    public static final RegistryObject<SoundEvent> MAZE_STEPS_LEAVE = register("maze_steps_leave");
    public static final RegistryObject<SoundEvent> DOOR_CREAK = register("door_creak");
    public static final RegistryObject<SoundEvent> DOOR_SLAM = register("door_slam");
    public static final RegistryObject<SoundEvent> CREAK = register("creak");
    public static final RegistryObject<SoundEvent> TWIG_SNAP = register("twig_snap");
    public static final RegistryObject<SoundEvent> CALL_CHRIS_ROADBLOCK = register("call_chris_roadblock");
    public static final RegistryObject<SoundEvent> CALL_CHRIS_TONIGHT = register("call_chris_tonight");
    public static final RegistryObject<SoundEvent> CALL_CHRIS_REAL = register("call_chris_real");
    public static final RegistryObject<SoundEvent> CALL_SHERIFF = register("call_sheriff");
    /**
     * One event serves several story entries. StorySound maps MACHINE_1 through MACHINE_5 all to
     * this event, so they play the same sound and differ only in the subtitles each carries.
     */
    public static final RegistryObject<SoundEvent> MACHINE_MESSAGE = register("machine_message");
    public static final RegistryObject<SoundEvent> MUFFLED_VOICE = register("muffled_voice");
    public static final RegistryObject<SoundEvent> MUFFLED_HIKERS = register("muffled_hikers");
    public static final RegistryObject<SoundEvent> MUFFLED_LAUGHTER = register("muffled_laughter");
    public static final RegistryObject<SoundEvent> SIREN = register("siren");

    /**
     * The supplier captures name, so the SoundEvent's location is MulberryCounty.id(name),
     * matching the registry name. For example, register("siren") makes an event whose id and
     * registry name are both siren in the mod's namespace.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(MulberryCounty.id(name)));
    }

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModSounds() {}
}
