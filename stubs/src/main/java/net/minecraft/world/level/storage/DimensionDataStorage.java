// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name. save() turns every dirty entry into its tag; the tags are what
 * goes to the world folder and what a later computeIfAbsent loads from.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    /** Starts from the tags read back from the world folder (name to tag), if any. */
    public DimensionDataStorage(Map<String, CompoundTag> stored) {
        saved.putAll(stored);
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag != null ? load.apply(tag) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                // The tag is kept bare here; the game wraps it under a "data" key with a data
                // version before writing it, and unwraps it on load.
                saved.put(name, data.m_7176_(new CompoundTag()));
                data.m_77760_(false);
            }
        });
    }

    /** The saved tags by name, for writing to the world folder. */
    public Map<String, CompoundTag> savedTags() {
        return Map.copyOf(saved);
    }
}
