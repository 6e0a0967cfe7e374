// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The mod being constructed; the loader sets it around each mod's construction. */
public final class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> CURRENT = ThreadLocal.withInitial(ModLoadingContext::new);

    private ModContainer active;

    public static ModLoadingContext get() {
        return CURRENT.get();
    }

    public ModContainer getActiveContainer() {
        // With no active mod this throws, while Forge falls back to the minecraft container.
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return active;
    }

    public void setActiveContainer(ModContainer container) {
        active = container;
    }

    /** Binds the spec to config/<modid>-<type>.toml; the loader reads the file after construction. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ModContainer c = getActiveContainer();
        c.addConfig(new ModConfig(type, spec, c.getModId()));
    }
}
