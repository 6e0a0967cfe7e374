// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** One hit of damage of a registered damage type. */
public class DamageSource {
    private final Holder<DamageType> type;

    /**
     * Holds only the type here; Minecraft's also holds causing and direct entities.
     */
    public DamageSource(Holder<DamageType> type) {
        this.type = type;
    }

    /** is(key): of exactly that damage type. */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.m_203565_(key);
    }

    /** is(tag): of a damage type in that tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203543_().map(key -> tag.contains(key.m_135782_())).orElse(false);
    }
}
