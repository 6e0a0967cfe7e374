/*
 * Tests that loading the mod on the client dist builds MulberryCounty and fills its registries,
 * configs, config screen and network channel. It also checks that the mod's Forge bus listeners
 * add the intro command, and that packets travel both ways once a game with a player is running.
 * The load runs once for the class and is skipped when mods are already loaded, so the test
 * classes in one run share a single load.
 */
package com.quanevio.mulberry_county;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModCreativeTabs;
import com.quanevio.mulberry_county.registry.ModStructures;

import com.quanevio.mulberry_county.network.C2SSettingsPacket;
import com.quanevio.mulberry_county.network.S2CWorldInfoPacket;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.ScareFrequency;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.StandInGame;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The loader constructs the mod from mods.toml and its registers, buses and channel fill. */
class ModLoadTest {
    @BeforeAll
    static void load() throws Exception {
        if (StandInLoader.mods().isEmpty()) {
            // The game directory points at a fresh temporary folder before loading, so anything
            // the load writes lands there.
            System.setProperty("mc.gameDir", Files.createTempDirectory("mc").toString());
            StandInLoader.load(Dist.CLIENT);
        }
    }

    private static long ours(IForgeRegistry<?> registry) {
        // Keys are counted by namespace, so entries from the game itself and from other mods are
        // left out.
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals("mulberry_county")).count();
    }

    @Test
    void registersFillAndChannelCarriesEveryPacket() {
        ModContainer mod = StandInLoader.mods().get(0);
        assertEquals("mulberry_county", mod.getModId());
        assertTrue(mod.getMod() instanceof MulberryCounty);
        // These exact counts have to change whenever an entry is added to or removed from the
        // matching register.
        assertEquals(43, ours(ForgeRegistries.BLOCKS));
        assertEquals(43, ours(ForgeRegistries.ITEMS));
        assertEquals(1, ours(ForgeRegistries.BLOCK_ENTITY_TYPES));
        assertEquals(2, ours(ForgeRegistries.ENTITY_TYPES));
        assertEquals(51, ours(ForgeRegistries.SOUND_EVENTS));
        // The register's object and the entry found by id must be the very same instance, which
        // ties ModBlocks.CLOSET to the id helper.
        assertSame(ModBlocks.CLOSET.get(), ForgeRegistries.BLOCKS.getValue(MulberryCounty.id("closet")));
        assertNotNull(ModCreativeTabs.MULBERRY_COUNTY.get());
        assertNotNull(ModStructures.CABIN.get());
        assertNotNull(ModStructures.CABIN_PIECE.get());
        // The channel must hold exactly 16 message types, so this number moves whenever a packet
        // is added or dropped.
        assertEquals(16, ModNetwork.CHANNEL.messageCount());
        // There are 2 configs: the CLIENT and COMMON specs registered in the constructor.
        assertEquals(2, mod.getConfigs().size());
        // This is present only because the constructor's client-only step ran on this CLIENT load.
        assertTrue(mod.getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).isPresent());
    }

    @Test
    void forgeBusSubscribersAreRegistered() {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // Posting the event by hand runs every listener on MinecraftForge.EVENT_BUS, so a listener
        // that is not registered shows up as a missing command node.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        assertTrue(dispatcher.getRoot().getChildren().stream()
                .anyMatch(node -> node.getName().equals("mulberrycounty:intro")));
    }

    @Test
    void channelCarriesPacketsBothWaysOnceAPlayerIsIn(@TempDir Path dir) {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        assertTrue(ModNetwork.CHANNEL.handledCount(S2CWorldInfoPacket.class) > 0); // sent to the client at login
        // HIGH is sent by its ordinal. The server must handle it exactly once and store HIGH in
        // GameSettings.
        ModNetwork.sendToServer(new C2SSettingsPacket(false, ScareFrequency.HIGH.ordinal()));
        assertEquals(1, ModNetwork.CHANNEL.handledCount(C2SSettingsPacket.class));
        assertEquals(ScareFrequency.HIGH, GameSettings.get(game.server()).frequency);
        game.stop();
    }
}
