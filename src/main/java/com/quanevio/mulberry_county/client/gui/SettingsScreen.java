/*
 * Lists the client toggles and the per-world frequency as buttons; each press flips its value,
 * relabels the button from the new value and passes the change on where needed. Toggles save the
 * client config spec at once and let changed decide whether the server or the music playlist must
 * hear of it. The frequency button cycles the world value and sends its ordinal, but is active
 * only when world info is known and changes are allowed; the render method explains why when it is
 * not. Closing saves the config again and returns to the parent screen.
 */
package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.client.ClientWorldInfo;
import com.quanevio.mulberry_county.client.sound.MusicPlaylist;
import com.quanevio.mulberry_county.config.ModConfigs;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;

/** Personal settings: the client config, and a frank inventory of this particular world. */
@OnlyIn(Dist.CLIENT)
public class SettingsScreen extends Screen {

    private static final int BUTTON_WIDTH = 240;

    @Nullable
    private final Screen parent;

    public SettingsScreen(@Nullable Screen parent) {
        super(Component.m_237115_("gui.mulberry_county.settings.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int x = (f_96543_ - BUTTON_WIDTH) / 2;
        // Rows are 24 pixels apart from this y; render reuses the frequency row's offset of 96 to
        // place its hint.
        int y = f_96544_ / 6 + 12;

        m_142416_(toggle(x, y, "sprint", ModConfigs.CLIENT.sprintAllowed));
        m_142416_(toggle(x, y + 24, "reduce_flashing", ModConfigs.CLIENT.reduceFlashing));
        m_142416_(toggle(x, y + 48, "markers", ModConfigs.CLIENT.showMarkers));
        m_142416_(toggle(x, y + 72, "music", ModConfigs.CLIENT.modMusic));

        Button frequency = m_142416_(
                Button.m_253074_(frequencyLabel(), b -> {
                            // next() moves to the following frequency value, and the label is
                            // rebuilt afterwards so the button shows the new one.
                            ClientWorldInfo.frequency = ClientWorldInfo.frequency.next();
                            // The server receives the ordinal, so reordering the frequency enum
                            // changes what is sent.
                            ClientWorldInfo.sendSettings(ClientWorldInfo.frequency.ordinal());
                            b.m_93666_(frequencyLabel());
                        })
                        .m_252987_(x, y + 96, BUTTON_WIDTH, 20).m_253136_());
        // No world loaded, or not the host: the setting can be read but not moved.
        frequency.f_93623_ = ClientWorldInfo.known && ClientWorldInfo.canChange;

        m_142416_(Button.m_253074_(
                        Component.m_237115_("gui.mulberry_county.settings.warning"),
                        b -> f_96541_.m_91152_(new WarningScreen(this)))
                .m_252987_(x, y + 128, BUTTON_WIDTH, 20).m_253136_());

        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(x, y + 160, BUTTON_WIDTH, 20).m_253136_());
    }

    private Button toggle(int x, int y, String key, ForgeConfigSpec.BooleanValue value) {
        return Button.m_253074_(label(key, value.get()), b -> {
                    // Flips the stored value, then saves right away so the change persists without
                    // closing the screen.
                    value.set(!value.get());
                    ModConfigs.CLIENT_SPEC.save();
                    // The label is read back from the config value, so it shows what was actually
                    // stored.
                    b.m_93666_(label(key, value.get()));
                    changed(key);
                })
                .m_252987_(x, y, BUTTON_WIDTH, 20).m_253136_();
    }

    /**
     * For example, "sprint" builds settings.sprint with the translated settings.sprint.on or
     * settings.sprint.off as its argument.
     */
    private static Component label(String key, boolean on) {
        return Component.m_237110_("gui.mulberry_county.settings." + key,
                Component.m_237115_("gui.mulberry_county.settings." + key + (on ? ".on" : ".off")));
    }

    private static Component frequencyLabel() {
        // The key suffix is the frequency's enum name in lower case, so every constant needs a
        // translation key matching that form.
        return Component.m_237110_("gui.mulberry_county.settings.frequency",
                Component.m_237115_("gui.mulberry_county.settings.frequency."
                        + ClientWorldInfo.frequency.name().toLowerCase()));
    }

    /** Some settings need the server told; the rest are purely ours. */
    private static void changed(String key) {
        if (key.equals("reduce_flashing")) {
            // Sends -1 rather than a frequency ordinal when the reduce-flashing toggle changes.
            ClientWorldInfo.sendSettings(-1);
        } else if (key.equals("music")) {
            MusicPlaylist.onSettingChanged();
        }
    }

    @Override
    public void m_7379_() {
        ModConfigs.CLIENT_SPEC.save();
        // The config is saved even when no screen switch happens; a null parent is passed on to
        // the switch as is.
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        StoryOverlay.drawCentered(g, f_96547_, f_96539_, f_96543_ / 2f, f_96544_ / 6f - 14, 1.4f, 0xFFFFFF, 1f, true);
        if (ClientWorldInfo.known) {
            Component world = Component.m_237110_("gui.mulberry_county.settings.this_world",
                    Component.m_237115_("gui.mulberry_county.mode." + ClientWorldInfo.mode.id()),
                    Component.m_237115_("gui.mulberry_county.difficulty." + ClientWorldInfo.difficulty.id()));
            StoryOverlay.drawCentered(g, f_96547_, world, f_96543_ / 2f, f_96544_ / 6f + 1, 0.8f, 0xA0A0A0, 1f, false);
        }
        super.m_88315_(g, mouseX, mouseY, partial);
        // The hint sits 23 pixels below the frequency row (height/6 + 12 + 96), and its text
        // depends on whether world info is known.
        if (!ClientWorldInfo.known || !ClientWorldInfo.canChange) {
            Component why = Component.m_237115_(ClientWorldInfo.known
                    ? "gui.mulberry_county.settings.frequency.host_only"
                    : "gui.mulberry_county.settings.frequency.in_world");
            StoryOverlay.drawCentered(g, f_96547_, why, f_96543_ / 2f, f_96544_ / 6f + 12 + 96 + 23, 0.7f, 0x808080, 1f, false);
        }
    }
}
