package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.client.gui.ClosetMinigameScreen;
import com.quanevio.mulberry_county.client.gui.CreditsScreen;
import com.quanevio.mulberry_county.client.gui.DecisionScreen;
import com.quanevio.mulberry_county.client.gui.FakeCrashScreen;
import com.quanevio.mulberry_county.client.gui.GameOverScreen;
import com.quanevio.mulberry_county.client.gui.QuestionScreen;
import com.quanevio.mulberry_county.client.sound.ClientSounds;
import com.quanevio.mulberry_county.client.sound.MusicPlaylist;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.C2SClosetPacket;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.network.S2CStoryTextPacket;
import com.quanevio.mulberry_county.network.TextStyle;
import com.quanevio.mulberry_county.registry.StorySound;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side story state, synced from {@link S2CClientStatePacket}, plus the screens, sounds and
 * screen shake that follow the current mode.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientStory {

    /**
     * Replaced by every state snapshot; a change runs onModeChange, which opens and closes the
     * screens and music for the old and new mode.
     */
    public static ClientMode mode = ClientMode.NONE;
    /** Ticks since the current mode started. */
    public static int modeTicks;
    /** Timer length in ticks sent along with the mode. */
    public static int timerTicks;
    public static boolean lockMovement;

    public static Apparition panel = Apparition.NONE;
    public static Apparition previousPanel = Apparition.NONE;
    /**
     * Stored on the clientTicks clock, not modeTicks, so a panel change keeps its timing across a
     * mode change.
     */
    public static int panelChangedAt;
    public static boolean panelJitter;

    public static boolean decisionAnswered;
    /**
     * The single clock for the line, notice, objective, panel and subtitle start times; reset()
     * leaves it running so stored starts stay comparable.
     */
    public static int clientTicks;

    public static boolean canSprint = true;

    public static @Nullable Component line;
    public static TextStyle lineStyle = TextStyle.NARRATION;
    public static int lineStart;
    public static int lineDuration;

    public static @Nullable Component notice;
    public static int noticeStart;
    public static int noticeDuration;

    /** The persistent story objective, or null when there is none. */
    public static @Nullable Component objective;
    /** {@link #clientTicks} when the current objective was set. */
    public static int objectiveStart;
    /** The objective it replaced, kept until {@link #previousObjectiveEnd}. */
    public static @Nullable Component previousObjective;
    public static int previousObjectiveEnd;

    /** Fake crash: the page was closed, so it isn't reopened. */
    public static boolean fakeCrashClosed;
    /** HOMEWORK/NIGHTMARE: the quiz was finished — stop popping it back open. */
    public static boolean questionsDone;
    /**
     * Crouch state seen last tick, used to fire on the press itself rather than while the key is
     * held.
     */
    private static boolean closetSneakDown;
    public static boolean closetResultSent;

    private ClientStory() {
    }

    /* --- Sync ------------------------------------------------------------- */

    /** Applies a state snapshot; mode change reactions run here. */
    public static void apply(final S2CClientStatePacket packet) {
        // The old mode is needed both for the flag reset and for onModeChange after mode is
        // overwritten.
        var old = mode;
        // Per-mode flags clear only on a real mode change, so a repeated snapshot of the same mode
        // doesn't reopen a closed fake crash page or an answered quiz.
        if (packet.mode() != old) {
            modeTicks = 0;
            decisionAnswered = false;
            closetResultSent = false;
            fakeCrashClosed = false;
            questionsDone = false;
        }
        mode = packet.mode();
        timerTicks = packet.timerTicks();
        lockMovement = packet.lockMovement();
        panelJitter = packet.panelJitter();
        // previousPanel and panelChangedAt move only when the panel actually differs, so identical
        // snapshots don't restart the transition.
        if (packet.panel() != panel) {
            previousPanel = panel;
            panel = packet.panel();
            panelChangedAt = clientTicks;
        }
        // Runs after every field is updated, so screens built here see the new timerTicks.
        if (packet.mode() != old) {
            onModeChange(old, packet.mode());
        }
    }

    private static void onModeChange(final ClientMode old, final ClientMode now) {
        var mc = Minecraft.m_91087_();
        // Only a DecisionScreen is closed; any other screen the player has open stays.
        if (old == ClientMode.DECISION && mc.f_91080_ instanceof DecisionScreen) {
            mc.m_91152_(null);
        }
        if (now == ClientMode.DECISION) {
            mc.m_91152_(new DecisionScreen());
        }
        if (now == ClientMode.FINAL_AREA) {
            ClientSounds.startMusic();
        } else if (old == ClientMode.FINAL_AREA) {
            ClientSounds.stopMusic();
        }
        if (now == ClientMode.ENDING) {
            ClientSounds.startEnding();
        } else if (old == ClientMode.ENDING) {
            ClientSounds.stopEnding();
        }
        if (now == ClientMode.FLAT_BIOME) {
            ClientSounds.startFlatBiomeMusic();
        } else if (now == ClientMode.FLAT_BIOME_BOOK_OPENED) {
            ClientSounds.flatBiomeBookOpened();
        } else if (old == ClientMode.FLAT_BIOME || old == ClientMode.FLAT_BIOME_BOOK_OPENED) {
            ClientSounds.stopFlatBiome();
        }
        if (now == ClientMode.MAZE_SEEKING) {
            ClientSounds.startMazeMusic();
        } else if (old == ClientMode.MAZE_SEEKING) {
            ClientSounds.stopMazeMusic();
        }
        if (now == ClientMode.CLOSET_MINIGAME) {
            // modeTicks was just reset to 0, so the full timer is passed here.
            mc.m_91152_(new ClosetMinigameScreen(timerTicks));
        } else if (old == ClientMode.CLOSET_MINIGAME && mc.f_91080_ instanceof ClosetMinigameScreen) {
            mc.m_91152_(null);
        }
        // leaving a quiz mode closes any open quiz
        if ((old == ClientMode.HOMEWORK || old == ClientMode.NIGHTMARE) && mc.f_91080_ instanceof QuestionScreen) {
            mc.m_91152_(null);
        }
        if (old == ClientMode.FAKE_CRASH && mc.f_91080_ instanceof FakeCrashScreen) {
            mc.m_91152_(null);
        }
        if (now == ClientMode.GAME_OVER) {
            mc.m_91152_(new GameOverScreen(timerTicks));
        } else if (now == ClientMode.CREDITS) {
            // timerTicks doubles as a flag here: true only when it is exactly 1.
            mc.m_91152_(new CreditsScreen(timerTicks == 1));
        }
        // Runs last, after the old mode's screens were closed above, so the new quiz or crash page
        // isn't closed straight away.
        openModeScreen(mc);
    }

    /**
     * Opens the screen the current mode needs if it isn't open yet — run by the mode-change handler
     * and by the tick.
     */
    private static void openModeScreen(final Minecraft mc) {
        // No player means not in a world yet; nothing is opened.
        if (mc.f_91074_ == null) return;
        if (mode == ClientMode.HOMEWORK && !(mc.f_91080_ instanceof QuestionScreen)) {
            mc.m_91152_(QuestionScreen.homework());
        } else if (mode == ClientMode.NIGHTMARE && !(mc.f_91080_ instanceof QuestionScreen)) {
            mc.m_91152_(QuestionScreen.nightmare(timerTicks));
        } else if (mode == ClientMode.FAKE_CRASH && !(mc.f_91080_ instanceof FakeCrashScreen) && !fakeCrashClosed) {
            mc.m_91152_(new FakeCrashScreen());
        }
    }

    /** Sets the objective line; a replaced objective is kept as the previous one for 20 more ticks. */
    public static void setObjective(final @Nullable String key) {
        // A null or empty key clears the objective.
        @Nullable Component next = key == null || key.isEmpty() ? null : Component.m_237115_(key);
        // Setting the same key again is a no-op: no previous objective and no new start tick.
        if (objective != null && (next == null || !next.equals(objective))) {
            previousObjective = objective;
            previousObjectiveEnd = clientTicks + 20;
        }
        if (next != null && !next.equals(objective)) {
            objectiveStart = clientTicks;
        }
        objective = next;
    }

    public static void showText(final S2CStoryTextPacket packet) {
        // With an empty arg the key is translated alone; otherwise arg is passed as its format
        // argument.
        Component text = packet.arg().isEmpty()
            ? Component.m_237115_(packet.key())
            : Component.m_237110_(packet.key(), packet.arg());
        // Notices have their own slot, so a notice never replaces the current line and a line
        // never replaces a notice.
        if (packet.style() == TextStyle.NOTICE) {
            notice = text;
            noticeStart = clientTicks;
            noticeDuration = packet.durationTicks();
        } else {
            line = text;
            lineStyle = packet.style();
            lineStart = clientTicks;
            lineDuration = packet.durationTicks();
        }
    }

    /* --- Tick ------------------------------------------------------------- */

    public static void tick() {
        clientTicks++;
        modeTicks++;
        var mc = Minecraft.m_91087_();
        // reopen the decision screen if it was closed before answering
        if (mode == ClientMode.DECISION && !decisionAnswered && mc.f_91080_ == null && mc.f_91074_ != null) {
            mc.m_91152_(new DecisionScreen());
        }
        if (mc.f_91073_ != null) {
            mc.m_91397_().m_120186_();
        }
        // reopen the closet minigame if its screen was closed before the result was sent
        if (mode == ClientMode.CLOSET_MINIGAME && mc.f_91080_ == null && mc.f_91074_ != null && !closetResultSent) {
            // Reopens with only the time left, e.g. a 200-tick timer reopened at modeTicks 60 gets
            // 140.
            mc.m_91152_(new ClosetMinigameScreen(timerTicks - modeTicks));
        }
        // keep the unfinished quiz and the fake crash page open
        if (mc.f_91080_ == null && !questionsDone && (mode == ClientMode.HOMEWORK || mode == ClientMode.NIGHTMARE)
            || mc.f_91080_ == null && mode == ClientMode.FAKE_CRASH) {
            openModeScreen(mc);
        }
        // the hidden player's deliberate return: rising edge of crouch outside any screen
        if (mode == ClientMode.CLOSET_HIDDEN && mc.f_91080_ == null) {
            boolean down = mc.f_91066_.f_92090_.m_90857_();
            // The edge test plus the 10-tick delay means crouch held while entering the closet
            // never sends LEAVE.
            if (down && !closetSneakDown && modeTicks > 10) {
                ModNetwork.sendToServer(new C2SClosetPacket(C2SClosetPacket.Action.LEAVE));
            }
            closetSneakDown = down;
        } else {
            closetSneakDown = false;
        }
        ClientSounds.tick();
        MusicPlaylist.tick();
        BookWatcher.tick();
    }

    /** Clears the client story state. */
    public static void reset() {
        mode = ClientMode.NONE;
        modeTicks = 0;
        timerTicks = 0;
        lockMovement = false;
        panel = Apparition.NONE;
        previousPanel = Apparition.NONE;
        panelJitter = false;
        decisionAnswered = false;
        canSprint = true;
        fakeCrashClosed = false;
        questionsDone = false;
        line = null;
        notice = null;
        objective = null;
        previousObjective = null;
        ClientSounds.stopAll();
        MusicPlaylist.reset();
        BookWatcher.reset();
    }

    /* --- Scare feedback --------------------------------------------------- */

    public static float decisionRemaining(final float partialTick) {
        // Remaining decision time, never below 0; e.g. timer 100, modeTicks 40, partialTick 0.5
        // gives 59.5.
        return Math.max(0f, timerTicks - modeTicks - partialTick);
    }

    /**
     * Screen-shake strength for the current mode. Oscillation is deterministic (sin), no randomness.
     */
    public static float shakeIntensity(final float partialTick) {
        // partialTick makes the shake smooth between ticks.
        float t = modeTicks + partialTick;
        return switch (mode) {
            case RUN -> 2.4f;
            case OLD_MAN_RESOLVE -> panelJitter ? 0.35f : 0f;
            // Ramps from 0.12 to 0.62 over the timer; Math.max(1, …) keeps a zero timer from
            // dividing by zero.
            case HIDE_COUNTDOWN -> 0.12f + 0.5f * Math.min(1f, t / Math.max(1, timerTicks));
            case INCOMING_BROADCAST -> 0.6f;
            // periodic bursts that grow as the timer runs
            case CLOSET_MINIGAME -> {
                // Only the positive half of the sine counts and the 6th power sharpens it into
                // short bursts, one every 2π/0.17 ≈ 37 ticks.
                float burst = (float) Math.pow(Math.max(0.0, Math.sin(t * 0.17)), 6.0);
                yield 0.15f + burst * (0.6f + 0.9f * Math.min(1f, t / Math.max(1, timerTicks)));
            }
            // starts hard and decays to nothing
            case JUMPSCARE -> Math.max(0f, 3.5f - t * 0.08f);
            // ramps up over the length of the closing sound
            case ENDING -> {
                // progress goes 0 to 1 over the closing sound, so shake ends at 0.25 + 6.0 = 6.25
                // and stays there.
                float progress = Math.min(1f, t / StorySound.FLAT_BOOK_CLOSED.durationTicks());
                yield 0.25f + 6.0f * (float) Math.pow(progress, 1.6);
            }
            default -> 0f;
        };
    }
}
