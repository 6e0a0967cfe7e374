/*
 * Static helpers shared by the story tests: a bounded tick loop that fails when a condition never
 * holds, a check of the client's current objective, a search of the client's sound log, and hotbar
 * selection for an item. They read client-side state from ClientStory and the sound engine, so
 * they only work alongside a running StandInGame.
 */
package com.quanevio.mulberry_county.story;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/** The story tests' shared checks on a running StandInGame. */
public final class StoryChecks {
    private StoryChecks() {
    }

    public static void until(StandInGame game, BooleanSupplier done, int maxTicks) {
        // The condition is tested before each tick, so one that already holds costs no ticks. It
        // is tested again after the loop for the assert.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) game.tick();
        assertTrue(done.getAsBoolean(), "not reached within " + maxTicks + " ticks");
    }

    public static boolean objective(String key) {
        // A null ClientStory.objective never equals the built component, so with no objective this
        // gives false.
        return Component.m_237115_("objective.mulberry_county." + key).equals(ClientStory.objective);
    }

    /** Whether the client played the sound since this test's game started. */
    public static boolean heard(int soundsFrom, String sound) {
        var played = Minecraft.m_91087_().m_91106_().engine().played();
        // soundsFrom is the log size taken when the test's game started, so sounds logged earlier
        // are skipped.
        return played.subList(soundsFrom, played.size()).stream().anyMatch(s -> s.m_7904_().m_135815_().equals(sound));
    }

    /** Selects the hotbar slot holding the item, as the player's scroll wheel would. */
    public static void hold(ServerPlayer p, Item item) {
        for (int i = 0; i < 9; i++) {
            // When several hotbar slots hold the item the last one is selected, and the assert
            // fails if none does.
            if (p.m_150109_().f_35974_.get(i).m_150930_(item)) p.m_150109_().f_35977_ = i;
        }
        assertTrue(p.m_21205_().m_150930_(item));
    }
}
