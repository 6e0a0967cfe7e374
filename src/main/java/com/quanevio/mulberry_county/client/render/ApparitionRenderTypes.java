/*
 * Builds and hands out one translucent render type for each apparition texture. The cached
 * function below creates the render state for a texture the first time it is asked for. apparition
 * only looks the texture up in that cache, so callers may ask for it on every frame. The class is
 * never instantiated. It extends RenderType only to reach the protected state builder and factory
 * it calls inside the cache.
 */
package com.quanevio.mulberry_county.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 給年代幽影使用的半透明貼圖材質。
 *
 * 依貼圖快取：半透明混色、不剔除背面、帶光照圖與覆蓋層，並可畫描邊。
 */
@OnlyIn(Dist.CLIENT)
public final class ApparitionRenderTypes extends RenderType {
    /**
     * Each texture gets its own RenderType built from the same state settings and the same name
     * string. Only the texture shard differs between them.
     */
    private static final Function<ResourceLocation, RenderType> APPARITION = Util.m_143827_(texture -> {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(RenderStateShard.f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, true, true))
                .m_110685_(RenderStateShard.f_110139_)
                .m_110661_(RenderStateShard.f_110110_)
                .m_110671_(RenderStateShard.f_110152_)
                .m_110677_(RenderStateShard.f_110154_)
                .m_110691_(true);
        return m_173215_("mulberry_county_apparition", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true, state);
    });

    /**
     * Throws right after the super call, so no instance can ever exist. All use goes through the
     * static members.
     */
    private ApparitionRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, crumbling, sort, setup, clear);
        throw new UnsupportedOperationException();
    }

    public static RenderType apparition(ResourceLocation texture) {
        return APPARITION.apply(texture);
    }
}
