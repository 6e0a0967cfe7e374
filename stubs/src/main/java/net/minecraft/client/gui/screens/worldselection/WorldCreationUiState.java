// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.screens.worldselection;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/** The choices on the create-world screen: the world's name and type. */
public class WorldCreationUiState {
    private final WorldCreationContext settings;
    /**
     * The default name is fixed English text here; Minecraft takes it from the translation of its
     * new-world key.
     */
    private String name = "New World";
    private WorldTypeEntry worldType;

    public WorldCreationUiState(WorldCreationContext settings, WorldTypeEntry worldType) {
        this.settings = settings;
        this.worldType = worldType;
    }

    public WorldCreationContext m_267573_() {
        return settings;
    }

    public WorldTypeEntry m_267828_() {
        return worldType;
    }

    public void m_267576_(WorldTypeEntry worldType) {
        this.worldType = worldType;
    }

    public String getName() {
        return name;
    }

    public void m_267649_(String name) {
        this.name = name;
    }

    public record WorldTypeEntry(@Nullable Holder<WorldPreset> f_267398_) {
    }
}
