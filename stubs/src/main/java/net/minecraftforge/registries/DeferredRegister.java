// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries declared up front; their suppliers run, in declaration order, when the registry's RegisterEvent fires. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean hooked;
    private boolean filled;

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String modid) {
        this.key = key;
        this.modid = modid;
        RegistryManager.registry(key); // the registry exists, so the loader fires its event
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (filled) throw new IllegalStateException("Cannot register " + name + " after " + key.m_135782_() + " was filled");
        RegistryObject<I> ro = new RegistryObject<>(new ResourceLocation(modid, name));
        if (entries.keySet().stream().anyMatch(e -> e.getId().equals(ro.getId()))) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        entries.put((RegistryObject<T>) ro, supplier);
        return ro;
    }

    /** Hooks this register to the mod bus's RegisterEvent. */
    public void register(IEventBus bus) {
        if (hooked) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        hooked = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::fill);
    }

    private void fill(RegisterEvent event) {
        // Registry keys are matched by identity here, whereas Forge's DeferredRegister compares
        // them with equals, so the two agree only while each registry key is one shared instance.
        if (event.getRegistryKey() != key) return;
        filled = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            event.register(key, e.getKey().getId(), () -> value);
            e.getKey().set(value);
        }
    }
}
