// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.decoration;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla paintings the mod hangs; VANILLA gives each its size for the registry. */
public final class PaintingVariants {
    public static final Map<ResourceKey<PaintingVariant>, PaintingVariant> VANILLA = new LinkedHashMap<>();

    public static final ResourceKey<PaintingVariant> f_218914_ = create("aztec", 16, 16);
    public static final ResourceKey<PaintingVariant> f_218915_ = create("alban", 16, 16);
    public static final ResourceKey<PaintingVariant> f_218919_ = create("plant", 16, 16);
    public static final ResourceKey<PaintingVariant> f_218920_ = create("wasteland", 16, 16);

    private PaintingVariants() {}

    private static ResourceKey<PaintingVariant> create(String name, int width, int height) {
        ResourceKey<PaintingVariant> key = ResourceKey.m_135785_(Registries.f_256836_, new ResourceLocation("minecraft", name));
        VANILLA.put(key, new PaintingVariant(width, height));
        return key;
    }
}
