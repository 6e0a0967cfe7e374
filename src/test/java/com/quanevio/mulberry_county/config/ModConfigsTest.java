package com.quanevio.mulberry_county.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModConfigsTest {
    @TempDir
    Path gameDir;

    private ModConfig client;
    private ModConfig common;

    @BeforeEach
    void load() {
        System.setProperty("mc.gameDir", gameDir.toString());
        client = new ModConfig(ModConfig.Type.CLIENT, ModConfigs.CLIENT_SPEC, "mulberry_county");
        common = new ModConfig(ModConfig.Type.COMMON, ModConfigs.COMMON_SPEC, "mulberry_county");
        client.load();
        common.load();
    }

    @Test
    void newFilesHoldTheDefaults() {
        assertFalse(ModConfigs.CLIENT.sprintAllowed.get());
        assertTrue(ModConfigs.CLIENT.showMarkers.get());
        assertFalse(ModConfigs.CLIENT.nightmareUnlocked.get());
        assertEquals("stranded", ModConfigs.COMMON.serverMode.get());
        assertEquals("normal", ModConfigs.COMMON.serverDifficulty.get());
        assertTrue(Files.exists(gameDir.resolve("config/mulberry_county-client.toml")));
        assertTrue(Files.exists(gameDir.resolve("config/mulberry_county-common.toml")));
    }

    @Test
    void savedValuesAreReadBackOnReload() {
        ModConfigs.CLIENT.sprintAllowed.set(true);
        ModConfigs.CLIENT_SPEC.save();
        ModConfigs.COMMON.serverMode.set("normal");
        ModConfigs.COMMON.serverMode.save();
        ModConfigs.CLIENT.showMarkers.set(false); // not saved

        client.load();
        common.load();

        assertTrue(ModConfigs.CLIENT.sprintAllowed.get());
        assertTrue(ModConfigs.CLIENT.showMarkers.get());
        assertEquals("normal", ModConfigs.COMMON.serverMode.get());
    }
}
