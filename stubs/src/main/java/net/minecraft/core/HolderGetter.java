// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** Looks registry entries up by key (a registry's m_255303_ gives one). */
@FunctionalInterface
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);
}
