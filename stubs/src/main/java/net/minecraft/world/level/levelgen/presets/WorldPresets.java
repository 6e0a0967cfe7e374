// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class WorldPresets {
    public static final ResourceKey<WorldPreset> f_226437_ =
            ResourceKey.m_135785_(Registries.f_256729_, new ResourceLocation("minecraft", "normal"));
}
