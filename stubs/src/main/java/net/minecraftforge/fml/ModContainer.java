// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ModConfig;

/** One loaded mod: its id, mod bus, instance, configs and extension points. */
public final class ModContainer {
    private final String modId;
    private final String version;
    private final EventBus modBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();
    private Object instance;

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = version;
        this.modBus = new EventBus(modId + " mod bus");
    }

    public String getModId() {
        return modId;
    }

    public String getVersion() {
        return version;
    }

    public EventBus getEventBus() {
        return modBus;
    }

    public Object getMod() {
        return instance;
    }

    void setMod(Object mod) {
        instance = mod;
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    public void addConfig(ModConfig config) {
        configs.add(config);
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> s = extensionPoints.get(point);
        // A supplier that returns null makes Optional.of throw here, whereas Forge's container
        // answers with an empty Optional.
        return s == null ? Optional.empty() : Optional.of((T) s.get());
    }
}
