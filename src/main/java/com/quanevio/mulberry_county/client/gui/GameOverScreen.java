/*
 * Shows the end-of-game card: a black backdrop fades in over 30 ticks along with a red title, a
 * nights-lasted line and a watch-only hint. A single button that closes the screen appears only
 * after 40 ticks. The tick counter advanced by the per-tick override drives both the fade in the
 * render override and the point at which the screen may be dismissed.
 */
package com.quanevio.mulberry_county.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Shown when the game is over: how many nights were lasted, and from now on the player only watches. */
@OnlyIn(Dist.CLIENT)
public class GameOverScreen extends Screen {

    private final int nights;
    private int ticks;

    public GameOverScreen(int nights) {
        super(Component.m_237115_("gui.mulberry_county.game_over.title"));
        this.nights = nights;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.mulberry_county.game_over.watch"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 75, f_96544_ / 2 + 50, 150, 20).m_253136_());
    }

    @Override
    public void m_86600_() {
        ticks++;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return ticks > 40;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Alpha ramps from 0 to 1 over 30 ticks, with the partial tick smoothing it between ticks;
        // at tick 15 it is 0.5, so the backdrop alpha byte is (int)(0.5 * 235) = 117.
        float fade = Math.min(1f, (ticks + partial) / 30f);
        g.m_280509_(0, 0, f_96543_, f_96544_, (int) (fade * 235) << 24);

        StoryOverlay.drawCentered(g, f_96547_, f_96539_,
                f_96543_ / 2f, f_96544_ / 2f - 40, 3f, 0xB00000, fade, true);
        // A count of exactly 1 uses the singular key; every other count, including 0, uses the
        // plural one.
        Component lasted = Component.m_237110_(nights == 1
                ? "gui.mulberry_county.game_over.night"
                : "gui.mulberry_county.game_over.nights", nights);
        StoryOverlay.drawCentered(g, f_96547_, lasted, f_96543_ / 2f, f_96544_ / 2f + 4, 1.2f, 0xD0D0D0, fade, true);
        StoryOverlay.drawCentered(g, f_96547_, Component.m_237115_("gui.mulberry_county.game_over.only_watch"),
                f_96543_ / 2f, f_96544_ / 2f + 24, 0.9f, 0x909090, fade, false);

        // Uses the same 40-tick threshold as the dismiss check above, so the button and dismissal
        // become available together.
        if (ticks > 40) {
            super.m_88315_(g, mouseX, mouseY, partial); // the button only shows after the fade
        }
    }
}
