/*
 * Asks one yes/no question and sends the answer to the server at most once, through either the two
 * buttons or the Y and N keys. Both paths end in answer(), which sets
 * ClientStory.decisionAnswered, sends a C2SDecisionPacket and then calls m_7379_. The time bar
 * does not count its own ticks; it reads what is left from ClientStory.decisionRemaining, so it
 * follows ClientStory's clock.
 */
package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.network.C2SDecisionPacket;
import com.quanevio.mulberry_county.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * The ending's single question. Answered with the Yes/No buttons or the Y/N
 * keys; a bar below shows how much of the 200-tick answer window is left.
 * Esc does not close it.
 */
@OnlyIn(Dist.CLIENT)
public class DecisionScreen extends Screen {

    /**
     * Denominator for the bar's fill fraction; any remaining value above it is clamped to a full
     * bar.
     */
    private static final int TOTAL_TICKS = 200;

    private boolean answered;

    public DecisionScreen() {
        super(Component.m_237115_("gui.mulberry_county.let_him_in"));
    }

    @Override
    protected void m_7856_() {
        // Two 110-wide buttons sit either side of the centre with a 24-pixel gap: with f_96543_ =
        // 300, Yes spans x 28..138 and No spans 162..272.
        int buttonWidth = 110;
        int y = (int) (this.f_96544_ * 0.74f);
        int gap = 24;
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.mulberry_county.yes"),
                b -> answer(true)
        ).m_252987_(this.f_96543_ / 2 - gap / 2 - buttonWidth, y, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.mulberry_county.no"),
                b -> answer(false)
        ).m_252987_(this.f_96543_ / 2 + gap / 2, y, buttonWidth, 20).m_253136_());
    }

    private void answer(boolean letHimIn) {
        // Guards against a second answer, e.g. a key press after a button click, so only one
        // packet leaves.
        if (answered) return;
        answered = true;
        ClientStory.decisionAnswered = true;
        ModNetwork.sendToServer(new C2SDecisionPacket(letHimIn));
        this.m_7379_();
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // Y and N answer directly and consume the key; every other key goes to the superclass
        // handler.
        if (key == GLFW.GLFW_KEY_Y) {
            answer(true);
            return true;
        }
        if (key == GLFW.GLFW_KEY_N) {
            answer(false);
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        // No default backdrop; the panel is drawn in render.
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dark panel, the pulsing question, the buttons, then the time bar.
        PanelRenderer.draw(g, this.f_96543_, this.f_96544_, partialTick, true);

        float pulse = 0.85f + 0.15f * (float) Math.sin((ClientStory.clientTicks + partialTick) * 0.25f);
        StoryOverlay.drawCentered(g, this.f_96547_, this.f_96539_,
                this.f_96543_ / 2f, this.f_96544_ * 0.65f, 2.2f,
                0xEDEDED, pulse, true);
        // The buttons are drawn after the panel and the question so they sit on top of both.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // With 60 ticks left, remaining is 0.3; that is not above 0.3, so the bar turns red, and
        // with barWidth 260 the fill is 78 pixels.
        float remaining = Mth.m_14036_(ClientStory.decisionRemaining(partialTick) / TOTAL_TICKS, 0f, 1f);
        int barWidth = Math.min(260, this.f_96543_ - 40);
        int barX = (this.f_96543_ - barWidth) / 2;
        int barY = (int) (this.f_96544_ * 0.9f);
        g.m_280509_(barX - 1, barY - 1, barX + barWidth + 1, barY + 4, 0xAA000000);
        int fill = (int) (barWidth * remaining);
        int color = remaining > 0.3f ? 0xFFD8D8D8 : 0xFFC21A1A;
        g.m_280509_(barX, barY, barX + fill, barY + 3, color);
    }
}
