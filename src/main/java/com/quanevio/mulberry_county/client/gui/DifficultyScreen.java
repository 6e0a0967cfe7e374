/*
 * Lets the player pick a county difficulty during world creation, records it with the mode passed
 * in through PendingChoice.set, and then switches to the CreateWorldScreen given as next. Three
 * buttons stack down from top(), ROW pixels apart. The Nightmare button has an empty label; render
 * draws its text separately so that it can jitter and change colour. Availability is read from
 * ModConfigs.CLIENT on every nightmareUnlocked() call, and choose() checks it again, so a
 * Nightmare click while locked does nothing. m_7379_ goes back without recording any choice.
 */
package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.PendingChoice;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The difficulty chooser, shown while creating a world.
 *
 * <p>Normal and Hard are always available. Nightmare is inert until
 * {@link #nightmareUnlocked()}; once unlocked, its label jitters a little
 * every frame.
 */
@OnlyIn(Dist.CLIENT)
public class DifficultyScreen extends Screen {

    private static final int BUTTON_WIDTH = 220;
    private static final int ROW = 46; // vertical spacing between the rows

    /**
     * Drives only the Nightmare label's jitter in render.
     */
    private final Random random = new Random();
    private final Screen back;
    private final CreateWorldScreen next;
    private final CountyMode mode;
    private Button nightmare;
    private int ticks;

    public DifficultyScreen(Screen back, CreateWorldScreen next, CountyMode mode) {
        super(Component.m_237115_("gui.mulberry_county.difficulty.title"));
        this.back = back;
        this.next = next;
        this.mode = mode;
    }

    /**
     * Read fresh from the client config on every call, so an unlock while this
     * screen is open shows without a reopen.
     */
    public static boolean nightmareUnlocked() {
        return ModConfigs.CLIENT.nightmareUnlocked.get();
    }

    /**
     * Vertical anchor for the whole layout: with f_96544_ = 240, top() is 68, so the buttons sit
     * at 68, 114 and 160 and the title at 28.
     */
    private int top() {
        return this.f_96544_ / 2 - 52;
    }

    @Override
    protected void m_7856_() {
        int x = (this.f_96543_ - BUTTON_WIDTH) / 2;
        int y = top();
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.mulberry_county.difficulty.normal"),
                b -> choose(CountyDifficulty.NORMAL)
        ).m_252987_(x, y, BUTTON_WIDTH, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.mulberry_county.difficulty.hard"),
                b -> choose(CountyDifficulty.HARD)
        ).m_252987_(x, y + ROW, BUTTON_WIDTH, 20).m_253136_());
        // The empty label is drawn over by render at top() + ROW * 2 + 6, which is 6 pixels into
        // the 20-high button.
        this.nightmare = this.m_142416_(Button.m_253074_(
                Component.m_237119_(), b -> choose(CountyDifficulty.NIGHTMARE)
        ).m_252987_(x, y + ROW * 2, BUTTON_WIDTH, 20).m_253136_());
        // Inert (and blocked in choose() too) until unlocked.
        this.nightmare.f_93623_ = nightmareUnlocked();
    }

    /**
     * Rejects Nightmare while locked, whatever the button's state. Otherwise it stores mode and
     * difficulty before switching, so the choice is already in PendingChoice when next opens.
     */
    private void choose(CountyDifficulty difficulty) {
        if (difficulty == CountyDifficulty.NIGHTMARE && !nightmareUnlocked()) return;
        PendingChoice.set(mode, difficulty);
        if (this.f_96541_ != null) this.f_96541_.m_91152_(this.next);
    }

    @Override
    public void m_86600_() {
        this.ticks++;
    }

    @Override
    public void m_7379_() {
        // Backing out switches to back and leaves PendingChoice untouched.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(this.back);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn first so the title, buttons and captions go on top of it.
        this.m_280273_(g);
        StoryOverlay.drawCentered(g, this.f_96547_, this.f_96539_,
                this.f_96543_ / 2f, top() - 40, 1.6f, 0xFFFFFF, 1f, true);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Captions sit 24 below each button's top, just under its 20-pixel height.
        float cx = this.f_96543_ / 2f;
        StoryOverlay.drawCentered(g, this.f_96547_,
                Component.m_237115_("gui.mulberry_county.difficulty.normal.info"),
                cx, top() + 24, 0.8f, 0xA0A0A0, 1f, false);
        StoryOverlay.drawCentered(g, this.f_96547_,
                Component.m_237115_("gui.mulberry_county.difficulty.hard.info"),
                cx, top() + 24 + ROW, 0.8f, 0xA0A0A0, 1f, false);

        // Once unlocked, the Nightmare label gets a fresh random nudge every frame.
        boolean unlocked = nightmareUnlocked();
        // Offsets range over ±1.2 horizontally and ±0.8 vertically; a nextFloat of 0.75 gives jx =
        // 0.6. While locked both stay 0, so the grey label holds still.
        float jx = unlocked ? (random.nextFloat() - 0.5f) * 2.4f : 0f;
        float jy = unlocked ? (random.nextFloat() - 0.5f) * 1.6f : 0f;
        // Brighter red while the button is hovered.
        boolean hover = unlocked && this.nightmare.m_198029_();
        int red = hover ? 0xFF2020 : 0xB00000;
        StoryOverlay.drawCentered(g, this.f_96547_,
                Component.m_237115_("gui.mulberry_county.difficulty.nightmare"),
                cx + jx, top() + ROW * 2 + 6 + jy, 1.15f,
                unlocked ? red : 0x606060, 1f, true);

        // The caption under Nightmare swaps between the info text and the locked text, and turns
        // red once unlocked.
        Component info = unlocked
                ? Component.m_237115_("gui.mulberry_county.difficulty.nightmare.info")
                : Component.m_237115_("gui.mulberry_county.difficulty.nightmare.locked");
        StoryOverlay.drawCentered(g, this.f_96547_, info, cx, top() + 24 + ROW * 2,
                0.8f, unlocked ? 0xC03030 : 0x808080, 1f, false);

        // The note sits one ROW plus 10 below the Nightmare row, under all three buttons.
        StoryOverlay.drawCentered(g, this.f_96547_,
                Component.m_237115_("gui.mulberry_county.difficulty.locked_note"),
                cx, top() + ROW * 3 + 10, 0.75f, 0x707070, 1f, false);
    }
}
