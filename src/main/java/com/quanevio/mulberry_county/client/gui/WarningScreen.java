/*
 * Shows a full-screen black warning with a wrapped body text and two buttons, then moves on to the
 * screen given at construction, or to a SettingsScreen built with that same screen. Either way,
 * remember() sets the warningShown client config flag first and saves it.
 */
package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.config.ModConfigs;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A warning screen with a link to the settings. Closing it or opening the settings records in
 * the client config that the warning has been shown.
 */
@OnlyIn(Dist.CLIENT)
public class WarningScreen extends Screen {
    @Nullable
    private final Screen next;
    /**
     * Holds the wrapped body text; it is filled in by init and read by render to place the title
     * and body.
     */
    private List<FormattedCharSequence> lines = List.of();

    public WarningScreen(@Nullable Screen next) {
        super(Component.m_237115_("gui.mulberry_county.warning.title"));
        this.next = next;
    }

    @Override
    protected void m_7856_() {
        // The body wraps at 340 pixels, or 40 less than the screen width on narrow screens.
        int wrap = Math.min(340, this.f_96543_ - 40);
        this.lines = this.f_96547_.m_92923_(Component.m_237115_("gui.mulberry_county.warning.body"), wrap);

        // For example, with height 240 and 6 wrapped lines, the buttons sit at 120 + 10 + 30 =
        // 160. The cap of height − 50 (190 here) keeps them on screen when the text is long.
        int bodyBottom = this.f_96544_ / 2 + 10 + this.lines.size() * 5;
        int y = Math.min(this.f_96544_ - 50, bodyBottom);
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.mulberry_county.warning.ok"),
                button -> this.m_7379_())
            .m_252987_(this.f_96543_ / 2 - 154, y, 150, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.mulberry_county.warning.settings"),
                button -> {
                    remember();
                    this.f_96541_.m_91152_(new SettingsScreen(this.next));
                })
            .m_252987_(this.f_96543_ / 2 + 4, y, 150, 20).m_253136_());
    }

    private static void remember() {
        // The config is written and saved only the first time; later calls change nothing.
        if (!ModConfigs.CLIENT.warningShown.get()) {
            ModConfigs.CLIENT.warningShown.set(true);
            ModConfigs.CLIENT_SPEC.save();
        }
    }

    @Override
    public void m_7379_() {
        remember();
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(this.next);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        // Starts higher as the body grows, but never above 20. For example, height 240 and 6 lines
        // give 240/2 − 30 − 30 = 60.
        int y = Math.max(20, this.f_96544_ / 2 - 30 - this.lines.size() * 5);
        StoryOverlay.drawCentered(g, this.f_96547_, this.f_96539_, this.f_96543_ / 2.0F, y, 1.6F, 0xE02020, 1.0F, true);
        y += 26;
        for (FormattedCharSequence seq : this.lines) {
            g.m_280364_(this.f_96547_, seq, this.f_96543_ / 2, y, 0xD8D8D8);
            y += this.f_96547_.f_92710_ + 1;
        }
        // The buttons are drawn last, on top of the black fill and the text.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
