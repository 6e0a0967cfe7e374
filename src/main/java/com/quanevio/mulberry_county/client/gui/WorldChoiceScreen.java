package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.PendingChoice;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The mode picker for the new-world screen: Mulberry County / Stranded / Normal Mode.
 * Clicking one remembers the choice and opens the difficulty screen.
 */
@OnlyIn(Dist.CLIENT)
public class WorldChoiceScreen extends Screen {
    /**
     * Create-world screens that have already been asked, so the same screen is not asked
     * again. Held weakly so closed screens drop out.
     */
    private static final Set<CreateWorldScreen> ASKED =
        Collections.newSetFromMap(new WeakHashMap<>());

    private static final int BUTTON_WIDTH = 220;
    private static final int ROW = 46;

    private final CreateWorldScreen next;

    public WorldChoiceScreen(CreateWorldScreen next) {
        super(Component.m_237115_("gui.mulberry_county.world_choice.title"));
        this.next = next;
        // Registered when built, so shouldAsk is false for this create-world screen even after the
        // player returns to it.
        ASKED.add(next);
    }

    /** Ask only once per screen, and only while no preset or the Default preset is selected. */
    public static boolean shouldAsk(CreateWorldScreen screen) {
        if (ASKED.contains(screen)) return false;
        // The selected preset can be null, which also counts as asking.
        var preset = screen.m_267748_().m_267828_().f_267398_();
        return preset == null || preset.m_203565_(WorldPresets.f_226437_);
    }

    private int top() {
        // Three rows 46 px apart, at top, top + 46 and top + 92, centred around the middle.
        return this.f_96544_ / 2 - 52;
    }

    @Override
    protected void m_7856_() {
        int x = (this.f_96543_ - BUTTON_WIDTH) / 2;
        int y = top();
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.mulberry_county.world_choice.mulberry"),
            button -> choose(CountyMode.MULBERRY_COUNTY))
            .m_252987_(x, y, BUTTON_WIDTH, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.mulberry_county.world_choice.stranded"),
            button -> choose(CountyMode.STRANDED))
            .m_252987_(x, y + ROW, BUTTON_WIDTH, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.mulberry_county.world_choice.normal"),
            button -> choose(CountyMode.NORMAL_MODE))
            .m_252987_(x, y + ROW * 2, BUTTON_WIDTH, 20).m_253136_());
    }

    /** Applies the mode's world setup, stores the choice and opens the difficulty screen. */
    private void choose(CountyMode mode) {
        WorldCreationUiState ui = this.next.m_267748_();
        if (mode == CountyMode.MULBERRY_COUNTY) {
            // Looks up CountyWorld.PRESET in the create-world screen's world-preset registry. If
            // it is missing, the world type stays as it was but the name is still set.
            Optional<Holder.Reference<WorldPreset>> preset = ui.m_267573_().m_246480_()
                .m_175515_(Registries.f_256729_).m_203636_(CountyWorld.PRESET);
            preset.ifPresent(holder -> ui.m_267576_(new WorldCreationUiState.WorldTypeEntry(holder)));
            // getString resolves the translation now, so the name is stored as plain text in the
            // player's language.
            ui.m_267649_(Component.m_237115_("gui.mulberry_county.world_choice.default_name").getString());
        } else if (mode == CountyMode.STRANDED) {
            // Stranded only gets its own world name.
            ui.m_267649_(Component.m_237115_("gui.mulberry_county.world_choice.stranded.name").getString());
        }
        // Normal Mode leaves the world settings as they are.
        PendingChoice.setMode(mode);
        if (this.f_96541_ != null) {
            // The difficulty screen receives this screen as well as the create-world screen.
            this.f_96541_.m_91152_(new DifficultyScreen(this, this.next, mode));
        }
    }

    @Override
    public void m_7379_() {
        // Cancelling drops the stored choice, then hands closing to the create-world screen,
        // which was swapped out before its init and so gets this screen's Minecraft first.
        PendingChoice.clear();
        this.next.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
        this.next.m_100967_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        StoryOverlay.drawCentered(g, this.f_96547_, this.f_96539_, this.f_96543_ / 2.0F,
            top() - 40, 1.6F, 0xFFFFFF, 1.0F, true);
        // Buttons are drawn through super after the title. The info lines follow so they are not
        // covered.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // One description line under each button.
        String[] keys = {
            "gui.mulberry_county.world_choice.mulberry.info",
            "gui.mulberry_county.world_choice.stranded.info",
            "gui.mulberry_county.world_choice.normal.info"
        };
        for (int i = 0; i < keys.length; i++) {
            // Each line sits 24 px below its button's top, 4 px under the 20 px button, at 0.8
            // scale.
            StoryOverlay.drawCentered(g, this.f_96547_, Component.m_237115_(keys[i]),
                this.f_96543_ / 2.0F, top() + 24 + i * ROW, 0.8F, 0xA0A0A0, 1.0F, false);
        }
    }
}
