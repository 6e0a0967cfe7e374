package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.client.ClientWorldInfo;
import com.quanevio.mulberry_county.network.C2SClosetPacket;
import com.quanevio.mulberry_county.network.ModNetwork;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The closet is stuck — click the dots before it breaks the door down. The
 * ONLY control is the mouse.
 *
 * <p>A hold meter (0..1) drains every tick and takes a chip whenever a dot
 * expires unclicked. How intense the push is (dot size, lifetime, drain, spawn
 * rate) is read from {@code ClientWorldInfo.difficulty}. Clicking a dot PULLS
 * the door closed (reloading the hold); missing it wastes a little strength.
 * We report the outcome — letting the meter run out ({@code BROKE_OPEN}) or
 * hanging on until the push ends ({@code HELD_SHUT}). Esc/close is disabled.
 */
@OnlyIn(Dist.CLIENT)
public class ClosetMinigameScreen extends Screen {

    /** Meter a fresh push starts at. */
    public static final float START_HOLD = 0.7f;

    /** Strength a direct hit on a dot RESTORES. */
    private static final float HIT = 0.12f;
    /** Chip taken when a dot expires without being clicked. */
    private static final float MISS = 0.06f;
    /** Strength lost per click that misses the dot — small, so flailing isn't ruinous. */
    private static final float WRONG_CLICK = 0.02f;

    /**
     * Never below 40 ticks, so progress() never divides by zero and even a tiny or negative
     * remainingTicks gives a push of at least 40 ticks.
     */
    private final int totalTicks;
    private final RandomSource random = RandomSource.m_216327_();
    private int ticks;
    /**
     * Hits cap this at 1, but idle drain, expired dots and missed clicks can take it to zero or
     * below before the next tick decides.
     */
    private float hold = START_HOLD;
    @Nullable private Dot dot;
    /**
     * The first dot waits 20 ticks. After that the countdown runs only while no dot is on screen.
     */
    private int nextDotIn = 20;
    /**
     * Once set, tick and click handling stop, so this screen sends its result only once.
     */
    private boolean decided;
    private int hits;

    /** One expiring click target. Exists ONLY on the client. */
    private static final class Dot {
        final float x, y, radius;
        final int life;
        int age;

        Dot(float x, float y, float radius, int life) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.life = life;
        }

        /**
         * Shrinks from the full radius toward 0.3 × radius as age nears life. For example, radius
         * 20 at half its life gives 20 × (1 − 0.35) = 13. spawnDot() keeps life at 9 or more, so
         * the division is never by zero.
         */
        float radiusNow(float partial) {
            float t = Mth.m_14036_((age + partial) / life, 0f, 1f);
            return radius * (1f - 0.7f * t);
        }
    }

    public ClosetMinigameScreen(int remainingTicks) {
        super(Component.m_237115_("gui.mulberry_county.click_the_dots"));
        // A floor of 40 ticks, so a push always lasts at least that long.
        this.totalTicks = Math.max(40, remainingTicks);
    }

    private float progress() {
        return Mth.m_14036_((float) ticks / totalTicks, 0f, 1f);
    }

    @Override
    public void m_86600_() {
        if (decided) return;
        ticks++;
        // Baseline idle drain, ramping up toward the end of the push.
        final float p = progress();
        // At speed 1 this is 0.0045 per tick at the start of the push and 0.01 per tick at the
        // end.
        hold -= (0.0045f + 0.0055f * p) * speed();

        if (dot != null) {
            // The pre-increment means a dot with life 9 expires on its ninth tick.
            if (++dot.age >= dot.life) {
                hold -= MISS;   // The pull faded before it was clicked.
                dot = null;
                nextDotIn = gap();
            }
        } else if (--nextDotIn <= 0) {
            spawnDot();
        }

        // The empty meter is checked before the timer, so running out on the last tick still
        // counts as BROKE_OPEN.
        if (hold <= 0f) {
            decide(C2SClosetPacket.Action.BROKE_OPEN);
        } else if (ticks >= totalTicks) {
            decide(C2SClosetPacket.Action.HELD_SHUT);
        }
    }

    /** How hard this push is, from the synced difficulty. */
    private static float speed() {
        // Expected positive: gap() and spawnDot() divide by it.
        return ClientWorldInfo.difficulty.closetSpeed;
    }

    /**
     * At speed 1, early in the push, this is 10 ticks; at speed 2 it is 5. It never drops below 2.
     */
    private int gap() {
        // Dots come closer together as the push goes on and as it gets harder.
        return Math.max(2, Math.round(Mth.m_14179_(progress(), 10f, 3f) / speed()));
    }

    private void spawnDot() {
        final float p = progress();
        // Smaller and shorter-lived as the push goes on and gets harder.
        final float radius = Mth.m_14179_(p, 22f, 11f) / (float) Math.sqrt(speed());
        final int life = Math.max(9, Math.round(Mth.m_14179_(p, 34f, 15f) / speed()));
        // Dots land between 20% and 80% of f_96543_ and between 22% and 72% of f_96544_. This
        // keeps them clear of the title at 12% and the bar at 86%.
        final float x = f_96543_ * 0.2f + random.m_188501_() * f_96543_ * 0.6f;
        final float y = f_96544_ * 0.22f + random.m_188501_() * f_96544_ * 0.5f;
        dot = new Dot(x, y, radius, life);
    }

    private void decide(C2SClosetPacket.Action action) {
        decided = true;
        // Let ClientStory know the result has already gone out.
        ClientStory.closetResultSent = true;
        ModNetwork.sendToServer(new C2SClosetPacket(action));
        m_7379_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (decided) return true;
        // Tests against the radius at the current age, without partial-tick smoothing, with 3 px
        // of slack past the drawn edge.
        if (dot != null && Math.hypot(mouseX - dot.x, mouseY - dot.y) <= dot.radiusNow(0f) + 3) {
            hold = Math.min(1f, hold + HIT);
            // hits only feeds the sound's second argument, which cycles 0.7, 0.8, 0.6 over
            // successive hits.
            hits++;
            dot = null;
            nextDotIn = gap();
            // A rising tick per hit so the player FEELS it working.
            if (f_96541_ != null) f_96541_.m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_12632_,
                            0.6f + (hits % 3) * 0.1f, 0.4f));
        } else {
            // This also applies when no dot is on screen at all.
            hold -= WRONG_CLICK;   // a wasted swing, not a death sentence
        }
        // Every click is consumed, hit or miss.
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        final float p = progress();

        Component title = Component.m_237115_("gui.mulberry_county.click_the_dots")
                .m_130938_(s -> s.m_131155_(true));
        float pulse = 0.75f + 0.25f * (float) Math.sin((ticks + partialTick) * 0.25f);
        StoryOverlay.drawCentered(g, f_96547_, title, f_96543_ / 2f, f_96544_ * 0.12f,
                1.6f, 0xB8B8B8, pulse, true);

        if (dot != null) {
            final float r = dot.radiusNow(partialTick);
            // A rim + fill + a glint is the whole "target".
            circle(g, dot.x, dot.y, r + 1.5f, 0xE0101010);
            circle(g, dot.x, dot.y, r, 0xF09A9A9A);
            circle(g, dot.x - r * 0.25f, dot.y - r * 0.25f, r * 0.35f, 0x60FFFFFF);
        }

        final int barW = (int) (f_96543_ * 0.42f);
        final int barH = 9;
        final int x0 = (f_96543_ - barW) / 2;
        final int y0 = (int) (f_96544_ * 0.86f);
        g.m_280509_(x0 - 2, y0 - 2, x0 + barW + 2, y0 + barH + 2, 0xFFE8E8E8);
        g.m_280509_(x0 - 1, y0 - 1, x0 + barW + 1, y0 + barH + 1, 0xFF0A0A0A);
        int filled = (int) (barW * Mth.m_14036_(hold, 0f, 1f));
        if (filled > 0) {
            // Low hold → a brighter, more urgent red.
            int left = hold < 0.3f ? 0xFFB01010 : 0xFF8A1A1A;
            int right = hold < 0.3f ? 0xFFFF5040 : 0xFFE0C090;
            PanelRenderer.horizontalGradient(g, x0, y0, x0 + filled, y0 + barH, left, right);
            g.m_280262_();
        }

        // Remaining ticks become seconds at 20 ticks each. The value shown is kept at zero or
        // above.
        int seconds = Mth.m_14167_((totalTicks - ticks) / 20f);
        StoryOverlay.drawCentered(g, f_96547_, Component.m_237113_(String.valueOf(Math.max(0, seconds))),
                f_96543_ / 2f, y0 + barH + 6, 0.8f, 0x8A8A8A, 0.7f * (1f - p * 0.5f), false);
    }

    /** Fills a disc row by row, so a click target reads as a target. */
    private static void circle(GuiGraphics g, float cx, float cy, float r, int argb) {
        int top = Mth.m_14143_(cy - r);
        int bot = Mth.m_14167_(cy + r);
        for (int y = top; y <= bot; y++) {
            // Each row is sampled at its pixel centre. Rows whose centre falls outside the disc
            // are skipped.
            float dy = (y + 0.5f) - cy;
            float half = (float) Math.sqrt(Math.max(0f, r * r - dy * dy));
            if (half <= 0f) continue;
            g.m_280509_(Math.round(cx - half), y, Math.round(cx + half), y + 1, argb);
        }
    }

    // The closet is stuck — there's no way out but to do this. Esc does nothing.

    @Override
    public void m_280273_(GuiGraphics g) {
        // No backdrop; the world stays visible behind the dots.
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    /** Current hold strength. */
    public float hold() {
        return hold;
    }
}
