// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** GUI drawing. Nothing is drawn; the pose and the depth of the scissor stack are kept. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private int scissorDepth;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public MultiBufferSource.BufferSource m_280091_() {
        return bufferSource;
    }

    public void m_280262_() {
        bufferSource.m_109911_();
    }

    /**
     * The colour is dropped in this stub; Minecraft's version sets the shader colour that tints
     * later drawing.
     */
    public void m_280246_(float r, float g, float b, float a) {
    }

    /**
     * Only the depth is counted here and the rectangle is ignored; Minecraft pushes the rectangle
     * and clips later drawing to it.
     */
    public void m_280588_(int x0, int y0, int x1, int y1) {
        scissorDepth++;
    }

    public void m_280618_() {
        if (scissorDepth == 0) throw new IllegalStateException("Scissor stack underflow");
        scissorDepth--;
    }

    public void m_280509_(int x0, int y0, int x1, int y1, int argb) {
    }

    public void m_280024_(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        minecraft.m_91097_().m_118506_(texture);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.m_92724_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280649_(font, text.m_7532_(), x, y, color, shadow);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        m_280649_(font, text, centerX - font.m_92724_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280364_(font, text.m_7532_(), centerX, y, color);
    }
}
