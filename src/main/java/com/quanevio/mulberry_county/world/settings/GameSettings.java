/*
 * Persists one world's play settings: the mode, difficulty and scare frequency, the story day the
 * mode was decided, the welcomed and fallen player sets, Stranded progress and locked doors. get
 * returns the single instance kept on the overworld under NAME, built by load from saved data or
 * by the constructor otherwise. The save method writes the enums as ids (frequency as an ordinal),
 * player sets as string lists and doors as a long array, and load reverses each mapping.
 */
package com.quanevio.mulberry_county.world.settings;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class GameSettings extends SavedData {
    private static final String NAME = "mulberry_county_settings";

    /**
     * Stays false until Rules.onServerStarted picks a mode; once set, later server starts keep the
     * stored choices and drop any pending pick.
     */
    public boolean decided;
    public CountyMode mode = CountyMode.MULBERRY_COUNTY;
    public CountyDifficulty difficulty = CountyDifficulty.NORMAL;
    public ScareFrequency frequency = ScareFrequency.NORMAL;
    /** The story day on which the mode was decided; the story nights count from it. */
    public long firstDay;
    /** Players already welcomed. */
    public final Set<UUID> welcomed = new HashSet<>();
    /** Players who have fallen. */
    public final Set<UUID> fallen = new HashSet<>();
    /** Whether Stranded has been beaten. */
    public boolean strandedBeaten;
    /** Locked doors, stored as packed longs. */
    public final Set<Long> lockedDoors = new HashSet<>();

    public static GameSettings get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(GameSettings::load, GameSettings::new, NAME);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("decided", decided);
        tag.m_128359_("mode", mode.id());
        tag.m_128359_("difficulty", difficulty.id());
        // Saved by position, so reordering the ScareFrequency constants changes what old worlds
        // load as; an out-of-range value reads back as NORMAL.
        tag.m_128405_("frequency", frequency.ordinal());
        tag.m_128356_("firstDay", firstDay);
        tag.m_128365_("welcomed", ids(welcomed));
        tag.m_128365_("fallen", ids(fallen));
        tag.m_128379_("strandedBeaten", strandedBeaten);
        // The HashSet has no order, so the saved array's order is arbitrary and carries no
        // meaning.
        tag.m_128388_("lockedDoors", lockedDoors.stream().mapToLong(Long::longValue).toArray());
        tag.m_128405_("version", 1);
        return tag;
    }

    public static GameSettings load(CompoundTag tag) {
        GameSettings s = new GameSettings();
        s.decided = tag.m_128471_("decided");
        // An unrecognised id falls back to MULBERRY_COUNTY here and to NORMAL for difficulty,
        // rather than failing the load.
        s.mode = CountyMode.byId(tag.m_128461_("mode"));
        s.difficulty = CountyDifficulty.byId(tag.m_128461_("difficulty"));
        s.frequency = ScareFrequency.byOrdinal(tag.m_128451_("frequency"));
        s.firstDay = tag.m_128454_("firstDay");
        // 8 = string tag type
        readIds(tag.m_128437_("welcomed", 8), s.welcomed);
        readIds(tag.m_128437_("fallen", 8), s.fallen);
        s.strandedBeaten = tag.m_128471_("strandedBeaten");
        for (long door : tag.m_128467_("lockedDoors")) {
            s.lockedDoors.add(door);
        }
        return s;
    }

    private static ListTag ids(Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            list.add(StringTag.m_129297_(id.toString()));
        }
        return list;
    }

    private static void readIds(ListTag list, Set<UUID> out) {
        for (int i = 0; i < list.size(); i++) {
            try {
                out.add(UUID.fromString(list.m_128778_(i)));
            } catch (IllegalArgumentException ignored) {
                // A corrupt entry loses one name, never the whole list.
            }
        }
    }
}
