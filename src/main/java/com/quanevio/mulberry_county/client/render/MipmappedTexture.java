/*
 * Loads one image through the resource manager, optionally whitens it, builds a chain of halved
 * copies and uploads all of them as the mip levels of one texture. load reads and prepares the
 * images on whatever thread calls it. It then uploads them directly or queues the upload for the
 * render thread. buildLevels decides how many levels to make, and downsample fills each level from
 * the one above it.
 */
package com.quanevio.mulberry_county.client.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 從來源貼圖自行建出 mipmap 鏈的貼圖資源。
 *
 * 剪影模式下把整張顏色換成白色、只留 alpha。
 */
@OnlyIn(Dist.CLIENT)
public class MipmappedTexture extends AbstractTexture {
    /** 原圖之外最多建幾級 mipmap。 */
    private static final int MAX_LEVELS = 5;

    /**
     * Address of the image actually read. For rims this is the base texture, not the address the
     * texture is registered under.
     */
    private final ResourceLocation location;
    /** 剪影模式：整張填白、只留 alpha。 */
    private final boolean silhouette;

    public MipmappedTexture(ResourceLocation location) {
        this(location, false);
    }

    public MipmappedTexture(ResourceLocation location, boolean silhouette) {
        this.location = location;
        this.silhouette = silhouette;
    }

    @Override
    public void m_6704_(ResourceManager manager) throws IOException {
        // An I/O error while reading propagates out of load before anything is uploaded.
        Resource resource = manager.m_215593_(this.location);
        NativeImage base;
        try (InputStream in = resource.m_215507_()) {
            base = NativeImage.m_85058_(in);
        }
        if (this.silhouette) {
            for (int y = 0; y < base.m_85084_(); y++) {
                for (int x = 0; x < base.m_84982_(); x++) {
                    // Keeps the alpha byte and sets all three colour bytes to full. A pixel with
                    // alpha 0x80 becomes half-transparent white, and fully transparent pixels stay
                    // transparent.
                    base.m_84988_(x, y, base.m_84985_(x, y) & 0xFF000000 | 0xFFFFFF);
                }
            }
        }
        // All levels are built before the upload decision, so a queued upload only uses finished
        // images.
        NativeImage[] levels = buildLevels(base);
        // 上傳只能在渲染執行緒；不在時排進渲染佇列。
        if (!RenderSystem.isOnRenderThreadOrInit()) {
            RenderSystem.recordRenderCall(() -> upload(levels));
        } else {
            upload(levels);
        }
    }

    private void upload(NativeImage[] levels) {
        // 逐級上傳；有多級時啟用 mipmap 取樣。
        int maxLevel = levels.length - 1;
        TextureUtil.prepareImage(this.m_117963_(), maxLevel, levels[0].m_84982_(), levels[0].m_85084_());
        for (int i = 0; i < levels.length; i++) {
            NativeImage img = levels[i];
            // Level i is written as mip level i at its own size.
            img.m_85013_(i, 0, 0, 0, 0, img.m_84982_(), img.m_85084_(), true, true, maxLevel > 0, true);
        }
        this.m_117960_(true, maxLevel > 0);
    }

    /** 最後一級至少 4 px。 */
    private static NativeImage[] buildLevels(NativeImage base) {
        int w = base.m_84982_();
        int h = base.m_85084_();
        int count = 1;
        // Adds levels while both halved sizes stay at least 4, up to MAX_LEVELS extra. 64x64 gives
        // 5 levels ending at 4x4, and 256x256 stops at 6 levels ending at 8x8. 64x8 gives only 2,
        // because 8 halved twice is 2.
        while (count <= MAX_LEVELS && (w >> count) >= 4 && (h >> count) >= 4) {
            count++;
        }
        NativeImage[] levels = new NativeImage[count];
        levels[0] = base;
        for (int i = 1; i < count; i++) {
            // Sizes are halved from the base, so odd sizes round down. A base 40 pixels wide gives
            // 20, 10 and 5.
            levels[i] = downsample(levels[i - 1], w >> i, h >> i);
        }
        return levels;
    }

    /** α 加權平均：透明畫素的底色不污染取樣到的邊緣。 */
    private static NativeImage downsample(NativeImage src, int w, int h) {
        NativeImage dst = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long a = 0;
                long c0 = 0, c1 = 0, c2 = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        // The clamp keeps every read inside the source image.
                        int sx = Math.min(src.m_84982_() - 1, x * 2 + dx);
                        int sy = Math.min(src.m_85084_() - 1, y * 2 + dy);
                        int p = src.m_84985_(sx, sy); // ABGR
                        int pa = (p >>> 24) & 0xFF;
                        // Colour sums are weighted by alpha, so transparent pixels add nothing to
                        // the colour and only count toward the alpha average.
                        a += pa;
                        c0 += (p & 0xFF) * pa;
                        c1 += ((p >>> 8) & 0xFF) * pa;
                        c2 += ((p >>> 16) & 0xFF) * pa;
                    }
                }
                int out;
                // A 2x2 block with no coverage becomes fully transparent black.
                if (a == 0) {
                    out = 0;
                } else {
                    // Take two opaque pixels with channel value 200 and two transparent ones. They
                    // give 200 for that channel and alpha 510/4 = 127, so the edge keeps its
                    // colour while fading.
                    int r0 = (int) (c0 / a);
                    int r1 = (int) (c1 / a);
                    int r2 = (int) (c2 / a);
                    // α 取四格平均
                    int ra = (int) (a / 4);
                    out = (ra << 24) | (r2 << 16) | (r1 << 8) | r0;
                }
                dst.m_84988_(x, y, out);
            }
        }
        return dst;
    }
}
