/*
 * Keeps story progress per group and one record per player in the server's saved-data storage,
 * along with two counters that hand out plot indices. get fetches the stored instance, building it
 * with load or the no-arg constructor. story and record create entries lazily and set this
 * instance as their owner. Saving writes groups, records, counters and a version number. Loading
 * reads the group layout when a "groups" tag exists, and otherwise migrates the per-player layout.
 */
package com.quanevio.mulberry_county.story;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class StorySavedData extends SavedData {
    private static final String NAME = "mulberry_county_story";
    private static final int VERSION = 2;

    /**
     * Keyed by group id; in migrated data this includes each player's UUID string and "world".
     */
    private final Map<String, PlayerStory> stories = new HashMap<>();
    private final Map<UUID, PlayerRecord> records = new HashMap<>();
    private int nextFinalPlot;
    private int nextMazePlot;

    public static StorySavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(StorySavedData::load, StorySavedData::new, NAME);
    }

    /** The story for a group, created on first use. */
    public PlayerStory story(String group) {
        // Only creating an entry marks the data dirty. The owner is set again on every call, so
        // loaded entries point back here too.
        PlayerStory story = stories.computeIfAbsent(group, id -> {
            m_77762_();
            return new PlayerStory();
        });
        story.owner = this;
        return story;
    }

    /** The per-player record, created on first use. */
    public PlayerRecord record(UUID player) {
        PlayerRecord record = records.computeIfAbsent(player, id -> {
            m_77762_();
            return new PlayerRecord();
        });
        record.owner = this;
        return record;
    }

    /**
     * Post-increment returns the current value and then advances it. Fresh data hands out 0, then
     * 1, and so on.
     */
    public int allocateFinalPlot() {
        m_77762_();
        return nextFinalPlot++;
    }

    public int allocateMazePlot() {
        m_77762_();
        return nextMazePlot++;
    }

    /** Marks the data dirty and saves the data storage right away. */
    public void flush(MinecraftServer server) {
        m_77762_();
        server.m_129783_().m_8895_().m_78151_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag groups = new CompoundTag();
        stories.forEach((id, story) -> groups.m_128365_(id, story.save()));
        tag.m_128365_("groups", groups);

        CompoundTag players = new CompoundTag();
        records.forEach((id, record) -> players.m_128365_(id.toString(), record.save()));
        tag.m_128365_("records", players);

        tag.m_128405_("nextFinalPlot", nextFinalPlot);
        tag.m_128405_("nextMazePlot", nextMazePlot);
        tag.m_128405_("version", VERSION);
        return tag;
    }

    public static StorySavedData load(CompoundTag tag) {
        StorySavedData data = new StorySavedData();
        // The presence of "groups" decides which layout is read. The records tag is read only on
        // this branch.
        if (tag.m_128441_("groups")) {
            CompoundTag groups = tag.m_128469_("groups");
            for (String key : groups.m_128431_()) {
                PlayerStory story = PlayerStory.load(groups.m_128469_(key));
                story.owner = data;
                data.stories.put(key, story);
            }
            CompoundTag players = tag.m_128469_("records");
            for (String key : players.m_128431_()) {
                // Keys that are not valid UUIDs are skipped, so they drop out of the loaded data.
                UUID id = parse(key);
                if (id != null) {
                    PlayerRecord record = PlayerRecord.load(players.m_128469_(key));
                    record.owner = data;
                    data.records.put(id, record);
                }
            }
        } else {
            data.loadVersion1(tag.m_128469_("players")); // migration from per-player stories
        }
        // Both layouts read the counters. An absent tag gives 0.
        data.nextFinalPlot = tag.m_128451_("nextFinalPlot");
        data.nextMazePlot = tag.m_128451_("nextMazePlot");
        return data;
    }

    /** v1 kept one story per player; the furthest one is copied into the shared "world" group. */
    private void loadVersion1(CompoundTag players) {
        CompoundTag furthest = null;
        for (String key : players.m_128431_()) {
            UUID id = parse(key);
            if (id == null) {
                continue;
            }
            CompoundTag old = players.m_128469_(key);
            PlayerStory story = PlayerStory.load(old);
            story.owner = this;
            // Each old per-player story is kept as its own group, named by the player's UUID
            // string.
            stories.put(id.toString(), story);

            PlayerRecord record = PlayerRecord.load(old);
            record.owner = this;
            records.put(id, record);

            // The comparison is strict, so on equal progress the entry met first in iteration
            // stays.
            if (furthest == null || progress(old) > progress(furthest)) {
                furthest = old;
            }
        }
        if (furthest != null) {
            PlayerStory shared = PlayerStory.load(furthest);
            shared.owner = this;
            stories.put("world", shared);
        }
        // Marks the data dirty so the migrated layout gets written back in the new format.
        m_77762_();
    }

    private static long progress(CompoundTag story) {
        PlayerStory s = PlayerStory.load(story);
        // Weights phase above stage above arrival above chores. For example, phase ordinal 2,
        // stage 3, arrived and 4 chores gives 2,000,000 + 3,000 + 500 + 4 = 2,003,504.
        return s.phase.ordinal() * 1_000_000L + s.stage * 1000L + (s.arrived ? 500 : 0) + s.chores;
    }

    @Nullable
    private static UUID parse(String key) {
        try {
            return UUID.fromString(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
