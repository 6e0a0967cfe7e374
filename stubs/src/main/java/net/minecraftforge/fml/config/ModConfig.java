// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/** A spec bound to its file, <gameDir>/config/<modid>-<type>.toml. */
public class ModConfig {
    /**
     * Only COMMON and CLIENT exist here; Forge's enum also has SERVER, whose file is kept per
     * world.
     */
    public enum Type {
        COMMON, CLIENT;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    public Path getFullPath() {
        return FMLPaths.configDir().resolve(getFileName());
    }

    /** Reads the file into the spec (defaults for what it lacks; a missing file is written with the defaults). */
    public void load() {
        spec.load(getFullPath());
    }
}
