/*
 * Each test builds a fresh county world in its own folder and drives one client mode, starting it
 * from a server command or a state packet. It then checks which screen opens, that Esc is refused
 * where the mode must be answered, that buttons and keys reach the server, and that the screen
 * closes once the mode ends. Packets are counted with handledCount before and after each action,
 * so every check is a difference of one rather than an absolute number. The settings test runs
 * without the story, from a pause screen, and follows each change into the config file, the
 * player's settings and the server's game settings.
 */
package com.quanevio.mulberry_county.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.C2SDecisionPacket;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.v1.PlayerSettings;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.ScareFrequency;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Each client mode opens its screen, its buttons and keys reach the server, leaving the mode closes it. */
class ModeScreensTest {
    @TempDir
    static Path dir;
    /**
     * Counts the worlds made so far, so each test's world gets a new folder name (world0, world1,
     * and so on) inside the shared temporary directory.
     */
    private static int worlds;

    private StandInGame game;
    private Minecraft mc;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // The static temporary directory is shared by every test in the class, which is why the
        // world folder name must differ each time.
        game = StandInGame.start(dir, dir.resolve("world" + worlds++), StandInGame.COUNTY, false);
        mc = Minecraft.m_91087_();
        player = game.player();
        game.tick(20);
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    /**
     * Returns how many packets of the given type the channel has handled so far; the tests compare
     * this number before and after an action.
     */
    private static int handled(Class<?> type) {
        return ModNetwork.CHANNEL.handledCount(type);
    }

    /**
     * Ticks until the screen is open or 400 ticks have passed; a timeout does not fail here, so
     * the assertion after the call is what reports the wrong screen.
     */
    private void tickUntil(Class<?> screen) {
        for (int t = 0; t < 400 && !screen.isInstance(mc.f_91080_); t++) game.tick();
    }

    @Test
    void homeworkAnswersGoToTheServerAndTheQuizCloses() {
        game.command("/mulberrycounty:homework");
        game.tick();
        assertInstanceOf(QuestionScreen.class, mc.f_91080_);
        // The quiz screen refuses Esc.
        assertFalse(mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        int sent = handled(C2SStoryActionPacket.class);
        for (QuestionScreen.Question q : QuestionScreen.homeworkQuestions()) {
            // Presses each question's correct answer key, and Math.max(0, ...) turns a negative
            // correct index such as -1 into index 0, so every question still gets an answer.
            assertTrue(mc.standInPress(q.answerKeys().get(Math.max(0, q.correct()))));
            // Forty ticks between answers let each one settle before the next key.
            game.tick(40);
        }
        // All the answers together send exactly one story action, after which the session's
        // homework flag is off and no screen is open.
        assertEquals(sent + 1, handled(C2SStoryActionPacket.class));
        assertFalse(StoryManager.session(player).county.homework);
        assertEquals(ClientMode.NONE, ClientStory.mode);
        assertNull(mc.f_91080_);
    }

    @Test
    void oldManDecisionIsAnsweredByKey() {
        game.command("/mulberrycounty:old_man");
        House.DoorInfo door = StoryManager.session(player).manual.oldMan().door();
        BlockPos inside = door.pos().m_121945_(door.outward().m_122424_());
        // The player is put at the block called inside next to the door, and tickUntil then waits
        // for the decision screen.
        player.m_7678_(inside.m_123341_() + 0.5, inside.m_123342_(), inside.m_123343_() + 0.5, 0.0F, 0.0F);
        tickUntil(DecisionScreen.class);
        DecisionScreen decision = assertInstanceOf(DecisionScreen.class, mc.f_91080_);
        assertFalse(decision.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        int sent = handled(C2SDecisionPacket.class);
        // N answers the decision: exactly one decision packet is sent, and two ticks later the
        // mode is OLD_MAN_RESOLVE with no screen open.
        assertTrue(decision.m_7933_(GLFW.GLFW_KEY_N, 0, 0));
        assertEquals(sent + 1, handled(C2SDecisionPacket.class));
        game.tick(2);
        assertEquals(ClientMode.OLD_MAN_RESOLVE, ClientStory.mode);
        assertNull(mc.f_91080_);
    }

    @Test
    void fakeCrashIsClosedByItsButton() {
        game.command("/mulberrycounty:incoming_broadcast");
        tickUntil(FakeCrashScreen.class);
        assertEquals(ClientMode.FAKE_CRASH, ClientStory.mode);
        assertTrue(mc.standInPress("gui.mulberry_county.fake_crash.button"));
        game.tick(2);
        assertEquals(ClientMode.NONE, ClientStory.mode);
        assertNull(mc.f_91080_);
    }

    @Test
    void creditsAndGameOverOpenTheirScreens() {
        StorySession session = StoryManager.session(player);
        // The state packet goes straight from the session, so no story step is needed to reach
        // credits, and the screen is open at once without a tick.
        session.sendStateTo(player, new S2CClientStatePacket(ClientMode.CREDITS, 1, Apparition.NONE, false, true));
        assertInstanceOf(CreditsScreen.class, mc.f_91080_);
        int done = handled(C2SStoryActionPacket.class);
        // Unlike the story prompts, the credits screen takes Esc, which sends one story action and
        // closes the screen.
        assertTrue(mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        assertEquals(done + 1, handled(C2SStoryActionPacket.class));
        assertNull(mc.f_91080_);

        session.sendStateTo(player, new S2CClientStatePacket(ClientMode.GAME_OVER, 3, Apparition.NONE, false, true));
        assertInstanceOf(GameOverScreen.class, mc.f_91080_);
    }

    @Test
    void pauseMenuSettingsChangeTheConfigAndTheServer() throws Exception {
        mc.m_91152_(new PauseScreen(true));
        assertTrue(mc.standInPress("gui.mulberry_county.settings.button"));
        assertInstanceOf(SettingsScreen.class, mc.f_91080_);

        assertTrue(mc.standInPress("gui.mulberry_county.settings.reduce_flashing"));
        assertTrue(ModConfigs.CLIENT.reduceFlashing.get());
        // The flag is written to the client TOML in the game folder and also reaches the server,
        // where PlayerSettings reports it for the player.
        assertTrue(Files.readString(dir.resolve("config/mulberry_county-client.toml")).contains("reduceFlashing = true"));
        assertTrue(PlayerSettings.reducedFlashing(player));

        // Pressing the frequency button steps the world's scare frequency to before.next().
        ScareFrequency before = GameSettings.get(game.server()).frequency;
        assertTrue(mc.standInPress("gui.mulberry_county.settings.frequency"));
        assertEquals(before.next(), GameSettings.get(game.server()).frequency);
        // Neither an op nor the owner: the frequency stays.
        PlayerSettings.onSettings(game.login("Guest"), false, before.ordinal());
        assertEquals(before.next(), GameSettings.get(game.server()).frequency);

        // A second press turns reduce flashing off again, on the server too, and Done returns to
        // the pause screen.
        assertTrue(mc.standInPress("gui.mulberry_county.settings.reduce_flashing"));
        assertFalse(PlayerSettings.reducedFlashing(player));
        assertTrue(mc.standInPress("gui.done"));
        assertInstanceOf(PauseScreen.class, mc.f_91080_);
    }
}
