/*
 * Holds resource keys for two custom dimensions and two damage types, each pairing a vanilla
 * registry with an id built by MulberryCounty.id. Building a key registers nothing. A lookup with
 * one of these keys finds an entry only if a matching dimension or damage type is defined
 * elsewhere.
 */
package com.quanevio.mulberry_county.registry;

import com.quanevio.mulberry_county.MulberryCounty;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

public final class ModKeys {

    public static final ResourceKey<Level> THE_FLAT =
        ResourceKey.m_135785_(Registries.f_256858_, MulberryCounty.id("the_flat"));
    public static final ResourceKey<Level> THE_MAZE =
        ResourceKey.m_135785_(Registries.f_256858_, MulberryCounty.id("the_maze"));

    /**
     * The damage type keys reuse the entity names old_man and the_unknown, but they live in a
     * different registry, so the names do not clash.
     */
    public static final ResourceKey<DamageType> OLD_MAN_DAMAGE =
        ResourceKey.m_135785_(Registries.f_268580_, MulberryCounty.id("old_man"));
    public static final ResourceKey<DamageType> UNKNOWN_DAMAGE =
        ResourceKey.m_135785_(Registries.f_268580_, MulberryCounty.id("the_unknown"));

    private ModKeys() {}
}
