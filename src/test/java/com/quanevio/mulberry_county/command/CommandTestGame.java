/*
 * Shared base for the command tests: one game, its temporary directory and the local player live
 * in static fields for a whole subclass. start is called from the subclass's own setup hook, and
 * stop runs once after all of its tests. run and plays are the probes every test reads: the reply
 * to one typed line, and a count of the sounds the client has played.
 */
package com.quanevio.mulberry_county.command;

import com.quanevio.mulberry_county.client.sound.StorySoundInstance;
import com.quanevio.mulberry_county.registry.StorySound;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/** One game per command test class, with the local player typing the commands. */
abstract class CommandTestGame {
    @TempDir
    static Path dir;
    static StandInGame game;
    static ServerPlayer dev;

    static void start(String worldType) {
        game = StandInGame.start(dir, dir.resolve("world"), worldType, false);
        dev = game.player();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Runs the line as typed in chat: the command's result and the key of the last reply sent to the player. */
    static String run(String line) {
        // Drains messages left by earlier steps, so the last one taken afterwards is this line's
        // reply; the tick after the command lets its effects reach the client before the caller
        // checks them.
        dev.f_8906_.takeMessages();
        int result = game.command(line);
        List<ServerGamePacketListenerImpl.Message> said = dev.f_8906_.takeMessages();
        game.tick();
        return result + " " + said.get(said.size() - 1).text().key();
    }

    /**
     * Counts every StorySoundInstance with this sound in the engine's played list; callers compare
     * the count before and after a command.
     */
    static long plays(StorySound sound) {
        return Minecraft.m_91087_().m_91106_().engine().played().stream()
                .filter(s -> s instanceof StorySoundInstance story && story.sound == sound).count();
    }
}
