// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The stand-in's registry: entries by id and by value, with one Holder.Reference per entry. */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final ResourceKey<Registry<V>> key;
    @Nullable
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<V>> byId = new LinkedHashMap<>();
    private final Map<V, Holder.Reference<V>> byValue = new IdentityHashMap<>();

    ForgeRegistry(ResourceKey<Registry<V>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        // No lock or freeze check is made, so entries can be added at any time, unlike Forge,
        // whose registries refuse new entries with an IllegalStateException once they are frozen
        // after the register events.
        if (value == null) throw new NullPointerException("Null value for " + id + " in " + this);
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + this);
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + id + " in " + this);
        Holder.Reference<V> ref = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    @Nullable
    public synchronized V getValue(ResourceLocation id) {
        Holder.Reference<V> ref = byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.m_203334_();
    }

    @Override
    @Nullable
    public synchronized ResourceLocation getKey(V value) {
        Holder.Reference<V> ref = byValue.get(value);
        return ref == null ? null : ref.m_203543_().orElseThrow().m_135782_();
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return new LinkedHashSet<>(byId.keySet());
    }

    @Override
    public synchronized Collection<V> getValues() {
        List<V> out = new ArrayList<>(byId.size());
        for (Holder.Reference<V> ref : byId.values()) out.add(ref.m_203334_());
        return out;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public Holder.Reference<V> m_246971_(ResourceKey<V> entry) {
        return m_203636_(entry).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + entry));
    }

    @Override
    public synchronized Optional<Holder.Reference<V>> m_203636_(ResourceKey<V> entry) {
        Holder.Reference<V> ref = byId.get(entry.m_135782_());
        return ref != null && ref.m_203543_().orElseThrow() == entry ? Optional.of(ref) : Optional.empty();
    }

    @Override
    public synchronized Holder<V> m_263177_(V value) {
        Holder.Reference<V> ref = byValue.get(value);
        return ref != null ? ref : new Holder<>() {
            @Override public V m_203334_() { return value; }
            @Override public Optional<ResourceKey<V>> m_203543_() { return Optional.empty(); }
        };
    }

    @Override
    public HolderGetter<V> m_255303_() {
        return this::m_203636_;
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
