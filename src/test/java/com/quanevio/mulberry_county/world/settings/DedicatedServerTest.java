/*
 * Writes a common config whose dedicated_server section asks for normal mode and hard difficulty,
 * then starts a dedicated game on a new world. It checks that Rules.settings reports NORMAL_MODE
 * and HARD. The file must exist before StandInGame.start, which gets dir as its first argument.
 */
package com.quanevio.mulberry_county.world.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.StandInGame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On a dedicated server: a new world's mode and difficulty come from the COMMON config. */
class DedicatedServerTest {
    @TempDir
    Path dir;

    @Test
    void newWorldTakesModeAndDifficultyFromTheCommonConfig() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/mulberry_county-common.toml"),
                "[dedicated_server]\nnewWorldMode = \"normal\"\nnewWorldDifficulty = \"hard\"\n");
        // With true as the last argument the game has no player, unlike SavedProgressTest, which
        // passes false and uses game.player().
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, true);
        assertNull(game.player());
        GameSettings settings = Rules.settings(game.server());
        assertEquals(CountyMode.NORMAL_MODE, settings.mode);
        assertEquals(CountyDifficulty.HARD, settings.difficulty);
        game.stop();
    }
}
