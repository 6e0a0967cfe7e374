/*
 * Drives one run with two logged-in players on a stranded, nightmare-difficulty world and checks
 * that StoryManager hands both the same StorySession and PlayerStory. The steps walk the shared
 * session in order: the lead passes on when the lead goes to the flat, a member rejoins after
 * logout, a locking client state blocks block breaking, homework absorbs ordinary damage, a
 * one-life death turns the victim into a spectator, and the session ends when the last living
 * member leaves. Each step depends on the state the previous one left, so they cannot be reordered
 * or split into separate tests.
 */
package com.quanevio.mulberry_county.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.PendingChoice;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two players share one session and lead; locks, protection, a one-life death, logouts. */
class PlayerGroupsTest {
    @TempDir
    Path dir;

    @Test
    void twoPlayersShareOneStoryUntilTheLastOneLeaves() {
        // PendingChoice is set before StandInGame.start, so the new world gets the stranded mode
        // and nightmare difficulty that the one-life death further down relies on.
        PendingChoice.set(CountyMode.STRANDED, CountyDifficulty.NIGHTMARE);
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        ServerPlayer dev = game.player();
        ServerPlayer sam = game.login("Sam");
        ServerLevel overworld = game.server().m_129783_();
        // The 25 ticks must be enough for Sam to arrive, since the arrived flag is asserted right
        // after.
        game.tick(25);
        StorySession session = StoryManager.session(dev);
        assertSame(session, StoryManager.session(sam));
        assertSame(StoryManager.story(dev), StoryManager.story(sam));
        assertTrue(StoryManager.record(sam).arrived);
        // At this point the player from game.player() holds the lead.
        assertEquals(dev.m_20148_(), session.lead);
        // Away in the flat, the lead passes to the member in the overworld at the next check.
        dev.m_8999_(game.server().m_129880_(ModKeys.THE_FLAT), 0.5, 5, 0.5, 0, 0);
        // The 40-tick wait must cover the next lead check, because the assert right after expects
        // the handover to have happened.
        game.tick(40);
        assertEquals(sam.m_20148_(), session.lead);
        dev.m_8999_(overworld, 3.5, 65, 3.5, 0, 0);
        // A member who leaves and comes back rejoins the same session.
        game.logout(sam);
        // Dev is still in the group after Sam logs out, so existingSession returns the same object
        // rather than null or a new session.
        assertSame(session, StoryManager.existingSession(dev));
        sam = game.login("Sam");
        assertSame(session, StoryManager.session(sam));

        // A movement-locking state cancels the locked player's breaking.
        BlockPos ground = sam.m_20183_().m_7918_(2, -1, 0);
        // While this JUMPSCARE state holds, breaking the ground block fails and the block is still
        // there afterwards.
        session.sendStateTo(sam, new S2CClientStatePacket(ClientMode.JUMPSCARE, 40, Apparition.CLOSET_BURST, true, true));
        assertFalse(sam.f_8941_.m_9280_(ground));
        assertFalse(overworld.m_8055_(ground).m_60795_());
        // Sending NONE clears the state, so the same break now succeeds, and Sam stays unlocked
        // for the rest of the run.
        session.sendStateTo(sam, S2CClientStatePacket.NONE);
        assertTrue(sam.f_8941_.m_9280_(ground));

        // Homework protects Dev from other harm, but not from the story's.
        assertEquals(1, game.command("/mulberrycounty:homework"));
        // The fall DamageType and its holder are built by hand under the minecraft:fall key, so
        // this blow takes the ordinary damage path and not StoryDamage. Dev keeps all 20 health.
        DamageType fall = new DamageType("fall", 0.0f);
        dev.m_6469_(new DamageSource(new Holder.Reference<>(
                ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", "fall")), fall)), 4.0f);
        assertEquals(20.0f, dev.m_21223_());
        // Nightmare is one life: the story's blow kills, Dev comes back a spectator with GAME OVER.
        StoryDamage.maul(dev, ModKeys.UNKNOWN_DAMAGE, 6.0f);
        assertFalse(dev.m_6084_());
        // Respawn replaces the ServerPlayer object, so after two ticks the live one is fetched
        // again by Dev's UUID.
        game.tick(2);
        ServerPlayer fallen = game.server().m_6846_().m_11259_(dev.m_20148_());
        assertEquals(GameType.SPECTATOR, fallen.f_8941_.m_9290_());
        assertEquals(ClientMode.GAME_OVER, ClientStory.mode);
        assertTrue(GameSettings.get(game.server()).fallen.contains(dev.m_20148_()));
        // Sam goes on with the story; a reconnect leaves Dev a spectator.
        assertEquals(sam.m_20148_(), session.lead);
        game.logout(fallen);
        assertSame(session, StoryManager.existingSession(sam), "a spectator leaving keeps the living group's session");
        ServerPlayer back = game.login("Dev");
        assertEquals(GameType.SPECTATOR, back.f_8941_.m_9290_());
        game.tick();
        // The last story player leaving ends the group's session.
        assertNotNull(StoryManager.existingSession(back));
        game.logout(sam);
        // A spectator alone does not keep the session: once Sam is gone, looking it up through the
        // returning Dev gives null.
        assertNull(StoryManager.existingSession(back));
        game.stop();
    }
}
