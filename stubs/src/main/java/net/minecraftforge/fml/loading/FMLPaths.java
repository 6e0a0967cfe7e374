// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game folder: system property mc.gameDir (default "run"); configs live in its config folder. */
public final class FMLPaths {
    public static final String GAME_DIR_PROPERTY = "mc.gameDir";

    private FMLPaths() {}

    public static Path gameDir() {
        // The folder is read on every call, so changing the property moves later paths; Forge
        // fixes the game folder at launch.
        return Path.of(System.getProperty(GAME_DIR_PROPERTY, "run"));
    }

    public static Path configDir() {
        return gameDir().resolve("config");
    }
}
