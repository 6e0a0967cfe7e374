/*
 * Logs in a second player and checks StoryDamage in three places: a maul on normal difficulty, a
 * maul inside the maze dimension, and a kill back in the main level.
 */
package com.quanevio.mulberry_county.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quanevio.mulberry_county.registry.ModKeys;

import java.nio.file.Path;

import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The story's damage types resolve from the mod's damage_type files; the maze holds off every blow. */
class StoryDamageTest {
    @TempDir
    Path dir;

    @Test
    void storyDamageTypesHurtAndKillButNotInTheMaze() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, true);
        ServerPlayer player = game.login("Sam");
        // Normal difficulty: mauled down to the promised health.
        StoryDamage.maul(player, ModKeys.OLD_MAN_DAMAGE, 6.0f);
        // A maul of 6 leaves 6 health rather than 20 − 6 = 14, so the amount passed is the health
        // left, not the damage dealt.
        assertEquals(6.0f, player.m_21223_());

        // In the_maze (its dimension file) the attack is cancelled, story damage included.
        player.m_8999_(game.server().m_129880_(ModKeys.THE_MAZE), 0.5, 65, 0.5, 0, 0);
        StoryDamage.maul(player, ModKeys.UNKNOWN_DAMAGE, 2.0f);
        // Health stays at 6 after a 2-point maul, which shows the blow was cancelled.
        assertEquals(6.0f, player.m_21223_());

        // The player is moved out of the maze first; otherwise the kill would be cancelled like
        // the maul.
        player.m_8999_(game.server().m_129783_(), 0.5, 70, 0.5, 0, 0);
        StoryDamage.kill(player, ModKeys.UNKNOWN_DAMAGE);
        assertFalse(player.m_6084_());
        game.stop();
    }
}
