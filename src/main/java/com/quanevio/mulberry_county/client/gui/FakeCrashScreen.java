/*
 * Shows a message that is replaced by a second translated message in red once age reaches
 * TWIST_TICKS. age goes up by one per tick, so the switch shows on the first frame after the 70th
 * tick. The single button runs close(), which sets ClientStory.fakeCrashClosed, sends
 * FAKE_CRASH_CLOSED and calls m_7379_. The closed flag drops repeated clicks, so the packet leaves
 * at most once.
 */
package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.network.ModNetwork;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A fake crash screen. After {@link #TWIST_TICKS} the message switches to the
 * twist. The button reports {@code FAKE_CRASH_CLOSED} to the server and closes
 * the screen.
 */
@OnlyIn(Dist.CLIENT)
public class FakeCrashScreen extends Screen {

    private static final int TWIST_TICKS = 70; // ~3.5 seconds

    private int age;
    private boolean closed;

    public FakeCrashScreen() {
        super(Component.m_237115_("gui.mulberry_county.fake_crash.title"));
    }

    @Override
    protected void m_7856_() {
        // The button sits 40 below the middle but never lower than f_96544_ - 30: with f_96544_ =
        // 120, the middle + 40 is 100 and 120 - 30 is 90, so y is 90.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.mulberry_county.fake_crash.button"),
                b -> close()
        ).m_252987_(this.f_96543_ / 2 - 100, Math.min(this.f_96544_ / 2 + 40, this.f_96544_ - 30), 200, 20)
                .m_253136_());
    }

    private void close() {
        // Stops a double click from sending a second packet.
        if (closed) return;
        closed = true;
        ClientStory.fakeCrashClosed = true;
        ModNetwork.sendToServer(new C2SStoryActionPacket(
                C2SStoryActionPacket.Action.FAKE_CRASH_CLOSED, 0));
        this.m_7379_();
    }

    @Override
    public void m_86600_() {
        this.age++;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false; // no Escape hatches either
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280039_(g); // the classic dirt backdrop, so nobody questions it
        g.m_280653_(this.f_96547_, this.f_96539_,
                this.f_96543_ / 2, this.f_96544_ / 2 - 40, 0xAAAAAA);

        // The choice is made again every frame from age, so the swap needs no extra state.
        Component message = Component.m_237115_(age < TWIST_TICKS
                ? "gui.mulberry_county.fake_crash.message"
                : "gui.mulberry_county.fake_crash.twist");
        // The text is rewrapped every frame to f_96543_ - 50, so a longer twist message simply
        // takes more lines.
        List<FormattedCharSequence> lines =
                this.f_96547_.m_92923_(message, this.f_96543_ - 50);

        int y = this.f_96544_ / 2 - 10;
        for (FormattedCharSequence line : lines) {
            // The colour follows the same age test as the message, so the text and its colour
            // switch together.
            g.m_280364_(this.f_96547_, line, this.f_96543_ / 2, y,
                    age < TWIST_TICKS ? 0xFFFFFF : 0xC01818);
            // Each line steps down by f_92710_.
            y += this.f_96547_.f_92710_;
        }

        // The button is drawn last, over the message text.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
