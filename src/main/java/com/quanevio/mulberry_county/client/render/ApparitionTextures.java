/*
 * Registers apparition textures with the texture manager as MipmappedTexture instances on first
 * use, and derives rim silhouette textures from them. ensure is called before a texture is bound.
 * rim builds a separate address for the silhouette and loads its image from the base texture. Both
 * go through the private ensure, which remembers addresses that failed to load.
 */
package com.quanevio.mulberry_county.client.render;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 把年代幽影貼圖在第一次使用時註冊成 {@link MipmappedTexture}。
 *
 * 外光暈貼圖放在同一命名空間的 {@code rim/} 前綴下，由底圖做成剪影；
 * 載入失敗的位址會被記下，不再重試。
 */
@OnlyIn(Dist.CLIENT)
public final class ApparitionTextures {
    /**
     * Addresses whose registration did not leave a MipmappedTexture in the manager. Nothing here
     * removes entries, so a failed address is never retried.
     */
    private static final Set<ResourceLocation> FAILED = new HashSet<>();
    /** 底圖 → 外光暈圖位址（`rim/` 前綴）。 */
    private static final Map<ResourceLocation, ResourceLocation> RIMS = new HashMap<>();

    private ApparitionTextures() {
    }

    /**
     * 確保這張幽影貼圖已經掛上 mipmapped 版本。
     * 只在第一次見到時上傳；之後直接沿用已上傳的貼圖。
     */
    public static void ensure(ResourceLocation location) {
        ensure(location, location, false);
    }

    /**
     * 取該底圖的外光暈剪影貼圖；載入失敗時回 null。
     */
    @Nullable
    public static ResourceLocation rim(ResourceLocation texture) {
        // The rim address only names the silhouette inside the texture manager: path
        // textures/a.png becomes rim/textures/a.png in the same namespace. The pixels themselves
        // are read from the base texture.
        ResourceLocation rim = RIMS.computeIfAbsent(texture, t -> new ResourceLocation(t.m_135827_(), "rim/" + t.m_135815_()));
        ensure(rim, texture, true);
        return FAILED.contains(rim) ? null : rim;
    }

    private static void ensure(ResourceLocation location, ResourceLocation source, boolean silhouette) {
        if (location == null || FAILED.contains(location)) {
            return;
        }
        TextureManager manager = Minecraft.m_91087_().m_91097_();
        AbstractTexture current = manager.m_174786_(location, null);
        // An address already holding a MipmappedTexture was loaded by an earlier call, so it is
        // not reloaded.
        if (current instanceof MipmappedTexture) {
            return;
        }
        // For rims the source is the base texture and silhouette is on. For the public ensure,
        // location and source are the same address.
        MipmappedTexture texture = new MipmappedTexture(source, silhouette);
        // 既有的貼圖直接被取代；註冊後不是 MipmappedTexture 就表示載入失敗。
        manager.m_118495_(location, texture);
        if (!(manager.m_174786_(location, null) instanceof MipmappedTexture)) {
            FAILED.add(location);
        }
    }
}
