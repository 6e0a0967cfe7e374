// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** The registries a level or server knows, by registry key. */
public interface RegistryAccess {
    /** The registry under key; throws IllegalStateException when there is none. */
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);
}
