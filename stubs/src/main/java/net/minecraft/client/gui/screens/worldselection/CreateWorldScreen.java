// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.StandInData;
import net.minecraft.server.StandInGame;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegistryManager;

/**
 * The create-world screen: a name and a world type (a world preset). "Create New World" makes the
 * world in the saves folder and plays it; going back returns to the screen it came from.
 */
public class CreateWorldScreen extends Screen {
    @Nullable
    private final Screen lastScreen;
    private final WorldCreationUiState uiState;

    public CreateWorldScreen(@Nullable Screen lastScreen, WorldCreationUiState uiState) {
        super(Component.m_237115_("selectWorld.create"));
        this.lastScreen = lastScreen;
        this.uiState = uiState;
    }

    /** A fresh world's settings over the data-driven registries, the default preset selected; the screen opens. */
    public static void openFresh(Minecraft minecraft, @Nullable Screen lastScreen) {
        // The registries are filled in place here and the screen opens at once; Minecraft first
        // loads the data packs behind a loading screen.
        StandInData.fillRegistries();
        RegistryAccess registries = RegistryManager.ACCESS;
        Holder<WorldPreset> normal = registries.m_175515_(Registries.f_256729_).m_203636_(WorldPresets.f_226437_).orElse(null);
        minecraft.m_91152_(new CreateWorldScreen(lastScreen, new WorldCreationUiState(new WorldCreationContext(registries),
                new WorldCreationUiState.WorldTypeEntry(normal))));
    }

    public WorldCreationUiState m_267748_() {
        return uiState;
    }

    @Override
    protected void m_7856_() {
        // Only the create and cancel buttons are added here; Minecraft's screen also has tabs with
        // the name field, game mode and world options.
        m_142416_(Button.m_253074_(Component.m_237115_("selectWorld.create"), b -> onCreate())
                .m_252987_(f_96543_ / 2 - 155, f_96544_ - 28, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> m_100967_())
                .m_252987_(f_96543_ / 2 + 5, f_96544_ - 28, 150, 20).m_253136_());
    }

    /** The world goes into a new folder of the saves, named after the world, of the selected type; then it is played. */
    private void onCreate() {
        Holder<WorldPreset> preset = uiState.m_267828_().f_267398_();
        String type = preset == null ? StandInGame.NORMAL
                : preset.m_203543_().map(key -> key.m_135782_().toString()).orElse(StandInGame.NORMAL);
        Path saves = FMLPaths.gameDir().resolve("saves");
        String folder = uiState.getName().replaceAll("[./\\\\:*?\"<>|]", "_");
        Path world = saves.resolve(folder);
        for (int n = 1; Files.exists(world); n++) world = saves.resolve(folder + " (" + n + ")");
        f_96541_.standInSetGame(StandInGame.start(FMLPaths.gameDir(), world, type, false));
    }

    @Override
    public void m_7379_() {
        m_100967_();
    }

    /** popScreen */
    public void m_100967_() {
        f_96541_.m_91152_(lastScreen);
    }
}
