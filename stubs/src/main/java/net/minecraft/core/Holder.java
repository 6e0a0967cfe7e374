// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core;

import java.util.Objects;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** A registry entry: its value and, for a registered one, its key. */
public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(k -> k == key).orElse(false);
    }

    /** A registered entry. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = Objects.requireNonNull(key);
            this.value = value;
        }

        /**
         * An unbound value comes back as null here; Minecraft's reference throws
         * IllegalStateException instead.
         */
        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
