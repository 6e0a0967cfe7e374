// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Every registry of the stand-in, by registry key; one is made the first time its key is asked for. */
public final class RegistryManager {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    static {
        // Forge's registries (blocks and items defaulted to air) are made before any other asks for their keys.
        Objects.hashCode(ForgeRegistries.BLOCKS); // starts ForgeRegistries' init (null only while it is under way)
    }

    /** Every registry that exists, by key, as levels and servers hand them out (m_9598_). */
    public static final RegistryAccess ACCESS = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
            synchronized (RegistryManager.class) {
                Registry<E> registry = (Registry<E>) REGISTRIES.get(key);
                if (registry == null) throw new IllegalStateException("Missing registry: " + key);
                return registry;
            }
        }
    };

    private RegistryManager() {}

    /** The registry for this key (made empty on first use). Data-driven and vanilla entries go in with register(id, value). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (ForgeRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new ForgeRegistry<>((ResourceKey<Registry<T>>) key, null));
    }

    /** A registry whose lookups of a missing id answer the entry under defaultId (air for blocks and items). */
    @SuppressWarnings("unchecked")
    static synchronized <T> ForgeRegistry<T> defaulted(ResourceKey<Registry<T>> key, ResourceLocation defaultId) {
        return (ForgeRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new ForgeRegistry<>(key, defaultId));
    }

    /** All registries: blocks first, then items, then the rest in the order they were made (the registry events' order). */
    public static synchronized List<ForgeRegistry<?>> all() {
        List<ForgeRegistry<?>> out = new ArrayList<>();
        out.add(ForgeRegistries.BLOCKS);
        out.add(ForgeRegistries.ITEMS);
        for (ForgeRegistry<?> r : REGISTRIES.values()) {
            if (!out.contains(r)) out.add(r);
        }
        return out;
    }
}
