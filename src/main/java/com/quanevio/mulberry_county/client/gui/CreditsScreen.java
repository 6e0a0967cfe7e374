package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.client.TitleLogo;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Scrolling credits. Every line lives under {@code gui.mulberry_county.credits.*}
 * (the nightmare lines only appear when unlocked).
 *
 * <p>Exactly one C2S packet leaves here: {@code CREDITS_DONE}, with the
 * nightmare-unlocked flag riding along in {@code value}. Closing the screen
 * counts exactly like finishing the scroll.
 */
@OnlyIn(Dist.CLIENT)
public class CreditsScreen extends Screen {

    /**
     * At this rate, 100 px of scroll takes about 182 ticks.
     */
    private static final float SPEED = 0.55f; // px per tick — a slow, readable roll

    private final boolean nightmareUnlocked;
    private final List<Line> lines = new ArrayList<>();
    private float ticks;
    private boolean done;
    /**
     * The sum of every line's gap. It is filled in only after all add() calls, so the nightmare
     * lines are counted when present.
     */
    private int total;

    /** One scroll entry: the next one starts {@code gap}px below this one. */
    private record Line(Component text, float scale, int color, int gap) {}

    public CreditsScreen(boolean nightmareUnlocked) {
        super(Component.m_237115_("gui.mulberry_county.credits.title"));
        this.nightmareUnlocked = nightmareUnlocked;

        add("gui.mulberry_county.credits.survived", 1.6f, 0xFFFFFF, 40);
        add("gui.mulberry_county.credits.dawn", 1.0f, 0xB0B0B0, 60);

        add("gui.mulberry_county.credits.made_by", 0.9f, 0x909090, 14);
        add("gui.mulberry_county.credits.author", 1.5f, 0xFFD24A, 44);

        add("gui.mulberry_county.credits.helped_by", 0.9f, 0x909090, 14);
        add("gui.mulberry_county.credits.helper", 1.2f, 0xFFFFFF, 40);

        add("gui.mulberry_county.credits.music_by", 0.9f, 0x909090, 14);
        add("gui.mulberry_county.credits.music", 1.2f, 0xFFFFFF, 40);

        add("gui.mulberry_county.credits.inspired_by", 0.9f, 0x909090, 14);
        add("gui.mulberry_county.credits.inspired", 1.1f, 0xFFFFFF, 14);
        add("gui.mulberry_county.credits.inspired2", 1.1f, 0xFFFFFF, 40);

        add("gui.mulberry_county.credits.closet_by", 0.9f, 0x909090, 14);
        add("gui.mulberry_county.credits.closet", 1.0f, 0xFFFFFF, 60);

        add("gui.mulberry_county.credits.thanks", 1.5f, 0xFFFFFF, 30);
        if (nightmareUnlocked) {
            add("gui.mulberry_county.credits.nightmare", 2.0f, 0xD01010, 16);
            add("gui.mulberry_county.credits.nightmare.info", 0.9f, 0xA04040, 30);
        }
        // The base lines sum to 438 px; the nightmare pair adds 46.
        for (Line l : lines) total += l.gap;
    }

    private void add(String key, float scale, int color, int gap) {
        lines.add(new Line(Component.m_237115_(key), scale, color, gap));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        ticks += 1f;
        // The last line has scrolled off — sign off and hand control back.
        if (!done && ticks * SPEED > f_96544_ + 120 + total + 40) finish();
    }

    /** Idempotent — the timer and closing both end up here. */
    private void finish() {
        // The timer and m_7379_ both land here, so CREDITS_DONE goes out once.
        if (done) return;
        done = true;
        ModNetwork.sendToServer(new C2SStoryActionPacket(
                C2SStoryActionPacket.Action.CREDITS_DONE, nightmareUnlocked ? 1 : 0));
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    @Override
    public void m_7379_() {
        finish(); // never sticks on the player
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);

        // The logo starts at f_96544_ and climbs SPEED px per tick. partialTick smooths the motion
        // between ticks.
        float y = f_96544_ - (ticks + partialTick) * SPEED;
        int logoW = Math.min(260, f_96543_ - 40);
        // Title card first, then the scroll lines below it.
        int logoH = TitleLogo.heightFor(logoW);
        TitleLogo.draw(
                g, (f_96543_ - logoW) / 2, (int) y, logoW, 1f);
        y += logoH + 30;
        for (Line l : lines) {
            // Only lines between −40 and f_96544_ + 20 are drawn. y still advances for skipped
            // lines, so the spacing holds.
            if (y > -40 && y < f_96544_ + 20) {
                StoryOverlay.drawCentered(g, f_96547_, l.text, f_96543_ / 2f, y,
                        l.scale, l.color, 1f, true);
            }
            y += l.gap;
        }
    }
}
