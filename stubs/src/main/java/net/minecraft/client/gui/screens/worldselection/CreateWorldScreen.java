// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The create-world screen; going back returns to the screen it came from. */
public class CreateWorldScreen extends Screen {
    @Nullable
    private final Screen lastScreen;
    private final WorldCreationUiState uiState;

    public CreateWorldScreen(@Nullable Screen lastScreen, WorldCreationUiState uiState) {
        super(Component.m_237115_("selectWorld.create"));
        this.lastScreen = lastScreen;
        this.uiState = uiState;
    }

    public WorldCreationUiState m_267748_() {
        return uiState;
    }

    @Override
    public void m_7379_() {
        m_100967_();
    }

    public void m_100967_() {
        f_96541_.m_91152_(lastScreen);
    }
}
