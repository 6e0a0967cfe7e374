// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.decoration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla paintings the mod hangs; VANILLA gives each its variant for the registry. */
public final class PaintingVariants {
    public static final Map<ResourceKey<PaintingVariant>, PaintingVariant> VANILLA = new LinkedHashMap<>();

    public static final ResourceKey<PaintingVariant> f_218914_ = create("aztec");
    public static final ResourceKey<PaintingVariant> f_218915_ = create("alban");
    public static final ResourceKey<PaintingVariant> f_218919_ = create("plant");
    public static final ResourceKey<PaintingVariant> f_218920_ = create("wasteland");

    private PaintingVariants() {}

    private static ResourceKey<PaintingVariant> create(String name) {
        ResourceKey<PaintingVariant> key = ResourceKey.m_135785_(Registries.f_256836_, new ResourceLocation("minecraft", name));
        // Each variant here is an empty object with no size, unlike Minecraft's, which carry a
        // width and a height.
        VANILLA.put(key, new PaintingVariant());
        return key;
    }
}
