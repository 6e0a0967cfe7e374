// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml.javafmlmod;

import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

/** The java mod's view of its loading context: its mod bus and extension points. */
public final class FMLJavaModLoadingContext {
    private final ModContainer container;

    private FMLJavaModLoadingContext(ModContainer container) {
        this.container = container;
    }

    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(ModLoadingContext.get().getActiveContainer());
    }

    public IEventBus getModEventBus() {
        return container.getEventBus();
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        container.registerExtensionPoint(point, extension);
    }
}
