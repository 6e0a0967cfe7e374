// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** A registry as the mod reads it; the stand-in's one implementation is net.minecraftforge.registries.ForgeRegistry. */
public interface Registry<T> {
    /** getHolderOrThrow */
    Holder.Reference<T> m_246971_(ResourceKey<T> key);

    /** getHolder */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** wrapAsHolder: the entry's reference, or a direct holder for a value not in this registry. */
    Holder<T> m_263177_(T value);

    /** asLookup */
    HolderGetter<T> m_255303_();
}
