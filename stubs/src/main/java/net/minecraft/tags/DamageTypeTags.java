// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.tags;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    /** BYPASSES_INVULNERABILITY: the void and /kill. */
    public static final TagKey<DamageType> f_268738_ = new TagKey<>(new ResourceLocation("minecraft", "damage_type"),
            new ResourceLocation("minecraft", "bypasses_invulnerability"),
            List.of("minecraft:out_of_world", "minecraft:generic_kill"));

    private DamageTypeTags() {
    }
}
