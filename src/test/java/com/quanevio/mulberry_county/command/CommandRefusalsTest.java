/*
 * Checks, on two freshly started worlds, that each director command refuses with result 0 and its
 * own reply key when its precondition fails, and that an out-of-range argument leaves the server
 * running. Unlike the shared-game tests, each test starts and stops its own game in a subfolder of
 * the temporary directory, so the two tests never share story state. reply and refused capture the
 * last message sent for one typed line, then tick once so the next step sees its effects.
 */
package com.quanevio.mulberry_county.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.story.StoryManager;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refusal rules of the director commands: each keeps its own reply, and nothing is thrown out of the server. */
class CommandRefusalsTest {
    @TempDir
    Path dir;
    StandInGame game;
    ServerPlayer dev;

    /**
     * Earlier messages are drained first, so the last message taken after the command is this
     * line's reply; if no reply is sent, the get throws and the test fails.
     */
    Component reply(String line, int result) {
        dev.f_8906_.takeMessages();
        assertEquals(result, game.command(line), line);
        List<ServerGamePacketListenerImpl.Message> said = dev.f_8906_.takeMessages();
        game.tick();
        return said.get(said.size() - 1).text();
    }

    String refused(String line) {
        // Strips the common prefix, so a reply key of commands.mulberry_county.busy comes back as
        // busy.
        return reply(line, 0).key().replace("commands.mulberry_county.", "");
    }

    @Test
    void countyWorldRefusals() {
        game = StandInGame.start(dir, dir.resolve("county"), StandInGame.COUNTY, false);
        dev = game.player();
        game.tick(20);
        game.server().m_129783_().m_8615_(1_000);

        // The refusals below run under the conditions set just above: an unknown sighting name,
        // then the time value set on the line before.
        assertEquals("sighting.unknown", refused("/mulberrycounty:sighting ghost"));
        assertEquals("unknown_window.not_night", refused("/mulberrycounty:unknown_window"));
        // The tall sighting answers with the unknown_window key, so it shares that command's night
        // rule.
        assertEquals("unknown_window.not_night", refused("/mulberrycounty:sighting tall"));

        assertEquals("commands.mulberry_county.broadcast.started", reply("/mulberrycounty:broadcast", 1).key());
        // While the broadcast runs, doors is refused as busy; disposing the session ends the event
        // so the later commands are not blocked.
        assertEquals("busy", refused("/mulberrycounty:doors"));
        StoryManager.session(dev).dispose();

        dev.m_8999_(dev.m_284548_(), 300.5, 65, 300.5, 0f, 0f);
        game.tick();
        // Away from the farmhouse, the house events refuse with not_home.
        assertEquals("not_home", refused("/mulberrycounty:lights_out"));
        assertEquals("not_home", refused("/mulberrycounty:closet"));

        assertEquals("commands.mulberry_county.flat_biome.started", reply("/mulberrycounty:flat_biome", 1).key());
        // After flat_biome the player is no longer in the overworld, so glass and farmhouse both
        // refuse.
        assertEquals("overworld_only", refused("/mulberrycounty:glass"));
        assertEquals("overworld_only", refused("/mulberrycounty:farmhouse"));
        StoryManager.session(dev).dispose();

        dev.m_143403_(GameType.SPECTATOR);
        // In the game mode set just above, bed and sound are refused alike; survival is restored
        // afterwards so the last steps run as the story player.
        assertEquals("not_story_player", refused("/mulberrycounty:bed"));
        assertEquals("not_story_player", refused("/mulberrycounty:sound 1"));
        dev.m_143403_(GameType.SURVIVAL);

        // A number past the mod's bound 0..3: reported to the player as plain text, the command never runs.
        Component big = reply("/mulberrycounty:sound 4", 0);
        assertNull(big.key());
        assertTrue(big.getString().contains("3"), big.getString());
        assertTrue(reply("/mulberrycounty:bed", 1).key().endsWith("bed.done"), "the server goes on");
        game.stop();
    }

    @Test
    void plainWorldRefusals() {
        game = StandInGame.start(dir, dir.resolve("plain"), StandInGame.NORMAL, false);
        dev = game.player();
        game.tick(2); // still on chapter one: the stranded story moves on once the player wakes
        assertEquals("commands.mulberry_county.intro.started", reply("/mulberrycounty:intro", 1).key());
        assertEquals("intro.already", refused("/mulberrycounty:intro"));
        // A plain world has no home, so animals refuses with no_home rather than busy or not_home.
        assertEquals("no_home", refused("/mulberrycounty:animals"));
        game.stop();
    }
}
