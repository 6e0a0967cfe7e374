// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image in memory; pixels are ABGR ints (alpha high, red low), as the host keeps them. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        // The clear argument is ignored and pixels always start at zero, while Minecraft leaves
        // them unset when clear is false.
        this.pixels = new int[width * height];
    }

    /** Reads a PNG. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        // ImageIO decodes here instead of stb_image as in Minecraft, so the formats accepted and
        // the failure text can differ.
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a readable PNG");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                out.pixels[y * out.width + x] = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
            }
        }
        return out;
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    public int m_84985_(int x, int y) {
        return pixels()[index(x, y)];
    }

    public void m_84988_(int x, int y, int abgr) {
        pixels()[index(x, y)] = abgr;
    }

    /** Upload to the graphics card: nothing to upload to; autoClose frees the pixels. */
    public void m_85013_(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows,
                         int width, int height, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        pixels();
        if (autoClose) close();
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return y * width + x;
    }
}
