/*
 * Loads the client into a fresh game folder and walks the world-creation path. The path goes from
 * the warning and the title screen through the world choice and the difficulty picker to the
 * create-world screen. The test then creates the world and reads back the server's game settings.
 * It checks that closing a picker returns to the screen that opened it and that Nightmare starts
 * disabled. It also checks that the chosen preset and default name reach the create-world screen,
 * and that the world ends up in Mulberry mode, on hard, and of county type.
 */
package com.quanevio.mulberry_county.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.GameSettings;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.server.StandInGame;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new world from the create-world screen, through the mode and difficulty pickers. */
class WorldChoiceTest {
    @TempDir
    static Path gameDir;

    @Test
    void mulberryOnHardFromTheCreateWorldScreen() {
        // The property must be set before the loader runs, so the loader's game folder is the
        // temporary directory.
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, gameDir.toString());
        StandInLoader.load(Dist.CLIENT);
        Minecraft mc = Minecraft.m_91087_();
        // The first title screen is the warning until it has been seen.
        assertInstanceOf(WarningScreen.class, mc.f_91080_);
        assertTrue(mc.standInPress("gui.mulberry_county.warning.ok"));
        Screen title = assertInstanceOf(TitleScreen.class, mc.f_91080_);
        // Esc on the world choice goes back to the title screen; the next create world asks again.
        CreateWorldScreen.openFresh(mc, title);
        // Closing the world choice returns to the very title screen object it was opened from.
        assertInstanceOf(WorldChoiceScreen.class, mc.f_91080_).m_7379_();
        assertSame(title, mc.f_91080_);

        CreateWorldScreen.openFresh(mc, title);
        WorldChoiceScreen choice = assertInstanceOf(WorldChoiceScreen.class, mc.f_91080_);
        assertTrue(mc.standInPress("gui.mulberry_county.world_choice.mulberry"));
        DifficultyScreen difficulty = assertInstanceOf(DifficultyScreen.class, mc.f_91080_);
        // Nightmare stays locked until the client config unlocks it.
        assertFalse(difficulty.m_6702_().get(2).f_93623_);
        difficulty.m_7379_();
        // Closing the difficulty screen goes back to the same world choice, not to the title
        // screen.
        assertSame(choice, mc.f_91080_);
        assertTrue(mc.standInPress("gui.mulberry_county.world_choice.mulberry"));
        assertTrue(mc.standInPress("gui.mulberry_county.difficulty.hard"));

        CreateWorldScreen create = assertInstanceOf(CreateWorldScreen.class, mc.f_91080_);
        // The create-world screen must carry the county preset and the default-name key.
        assertTrue(create.m_267748_().m_267828_().f_267398_().m_203565_(CountyWorld.PRESET));
        assertEquals("gui.mulberry_county.world_choice.default_name", create.m_267748_().getName());
        assertTrue(mc.standInPress("selectWorld.create"));

        // Creating the world starts the game, and the settings are read from its server.
        StandInGame game = mc.standInGame();
        GameSettings settings = GameSettings.get(game.server());
        assertEquals(CountyMode.MULBERRY_COUNTY, settings.mode);
        assertEquals(CountyDifficulty.HARD, settings.difficulty);
        assertEquals(StandInGame.COUNTY, game.worldType());
        game.stop();
        // Stopping the game returns the client to the title screen.
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
    }
}
