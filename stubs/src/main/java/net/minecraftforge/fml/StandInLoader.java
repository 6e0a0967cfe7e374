// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

/**
 * Loads the mods on the classpath as Forge would: finds each META-INF/mods.toml and the @Mod class
 * of each mod id, constructs it with its mod bus, registers its @Mod.EventBusSubscriber classes on
 * their bus and dist, reads its configs, fires the registry events (blocks, items, then the rest)
 * and the setup events.
 */
public final class StandInLoader {
    /** Host classes holding vanilla registry entries; initialised (so their entries are registered) before the mods load. */
    private static final List<String> VANILLA = List.of("net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items", "net.minecraft.sounds.SoundEvents", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType");
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/");

    /** Mod-bus events the client half adds (renderers, overlays...); posted after client setup when running as the client. */
    public static final List<Supplier<? extends Event>> CLIENT_MOD_EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static final List<ModContainer> MODS = new ArrayList<>();

    private StandInLoader() {}

    public static synchronized List<ModContainer> mods() {
        return List.copyOf(MODS);
    }

    /** Loads every mod for this dist; returns them in mods.toml order. */
    public static synchronized List<ModContainer> load(Dist dist) {
        if (!MODS.isEmpty()) throw new IllegalStateException("Mods are already loaded");
        FMLEnvironment.dist = dist;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : VANILLA) initialise(name, loader);
        Map<String, String[]> found = new LinkedHashMap<>(); // modId -> {version, classpath root}
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                String root = rootOf(url);
                // A mod id seen twice keeps the later entry's version and root, while Forge stops
                // loading with a duplicate-mod error.
                for (String[] mod : readModsToml(url)) found.put(mod[0], new String[] {mod[1], root});
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, String[]> e : found.entrySet()) {
            MODS.add(construct(e.getKey(), e.getValue()[0], e.getValue()[1], loader, dist));
        }
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                // On a server only COMMON configs load, and on a client SERVER configs load here
                // at startup; Forge loads SERVER configs from the world's serverconfig folder when
                // a server starts.
                if (config.getType() == ModConfig.Type.COMMON || dist == Dist.CLIENT) config.load();
            }
        }
        for (ForgeRegistry<?> registry : RegistryManager.all()) {
            postModBus(new RegisterEvent(registry));
        }
        dispatch(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) {
            dispatch(new FMLClientSetupEvent());
            initialise("net.minecraft.client.Minecraft", loader); // the client half adds its events to CLIENT_MOD_EVENTS
            for (Supplier<? extends Event> event : List.copyOf(CLIENT_MOD_EVENTS)) postModBus(event.get());
        }
        return mods();
    }

    /** Posts an event on every mod's bus. */
    public static void postModBus(Event event) {
        for (ModContainer mod : mods()) {
            ModLoadingContext.get().setActiveContainer(mod); // as Forge does: the mod's namespace while it handles the event
            try {
                mod.getEventBus().post(event);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
    }

    private static void initialise(String className, ClassLoader loader) {
        try {
            Class.forName(className, true, loader);
        } catch (ClassNotFoundException e) {
            // not part of this stand-in
        }
    }

    /** One line for a loaded mod: what it registered in each registry and on its network channels. */
    public static String describe(ModContainer mod) {
        StringBuilder b = new StringBuilder(mod.getModId()).append(' ').append(mod.getVersion()).append(':');
        String sep = " ";
        for (ForgeRegistry<?> registry : RegistryManager.all()) {
            long n = registry.getKeys().stream().filter(id -> id.m_135827_().equals(mod.getModId())).count();
            if (n > 0) {
                b.append(sep).append(n).append(' ').append(registry.getRegistryKey().m_135782_().m_135815_());
                sep = ", ";
            }
        }
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            if (channel.getName().m_135827_().equals(mod.getModId())) {
                b.append(sep).append(channel.messageCount()).append(" packets on ").append(channel.getName());
                sep = ", ";
            }
        }
        return b.append(sep).append(mod.getConfigs().size()).append(" configs").toString();
    }

    private static void dispatch(ParallelDispatchEvent event) {
        // Every mod's listeners run one after another on this thread, while Forge runs each mod's
        // in parallel; work queued with enqueueWork runs after all of them, as in Forge.
        postModBus(event);
        event.runEnqueuedWork();
    }

    private static ModContainer construct(String modId, String version, String root, ClassLoader loader, Dist dist) {
        List<Class<?>> classes = scan(root, loader);
        Class<?> modClass = findMod(classes, modId);
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class on the classpath");
        ModContainer container = new ModContainer(modId, version);
        ModLoadingContext context = ModLoadingContext.get();
        context.setActiveContainer(container);
        try {
            container.setMod(modClass.getDeclaredConstructor().newInstance());
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
                if (!Arrays.asList(sub.value()).contains(dist)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(c);
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + modId + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId, e);
        } finally {
            context.setActiveContainer(null);
        }
        return container;
    }

    private static Class<?> findMod(List<Class<?>> classes, String modId) {
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return c;
        }
        return null;
    }

    /** Mod id and version of each [[mods]] entry. */
    private static List<String[]> readModsToml(URL url) throws IOException {
        List<String[]> mods = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            boolean inMods = false;
            String line;
            while ((line = r.readLine()) != null) {
                String s = line.strip();
                if (s.startsWith("[")) {
                    inMods = s.equals("[[mods]]");
                    if (inMods) mods.add(new String[] {null, "?"});
                } else if (inMods && s.contains("=")) {
                    String key = s.substring(0, s.indexOf('=')).strip();
                    // The value is read by hand, not by a TOML parser, so a trailing comment stays
                    // in it, and ${file.jarVersion} is kept as written instead of being replaced
                    // by the jar's version as Forge does.
                    String value = s.substring(s.indexOf('=') + 1).strip().replaceAll("^[\"']|[\"']$", "");
                    if (key.equals("modId")) mods.get(mods.size() - 1)[0] = value;
                    if (key.equals("version")) mods.get(mods.size() - 1)[1] = value;
                }
            }
        }
        mods.removeIf(m -> m[0] == null);
        return mods;
    }

    /** The classpath folder that holds this META-INF/mods.toml. */
    private static String rootOf(URL url) {
        try {
            // Only a mods.toml inside a folder works here, because a jar: URL cannot be turned
            // into a Path this way; Forge loads mods from jars.
            return Path.of(url.toURI()).getParent().getParent().toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot locate " + url, e);
        }
    }

    /** The mod's classes (host packages left out) under a folder, loaded without initialising them. */
    private static List<Class<?>> scan(String root, ClassLoader loader) {
        List<String> names = new ArrayList<>();
        Path path = Path.of(root);
        try (Stream<Path> files = Files.walk(path)) {
            files.filter(p -> p.toString().endsWith(".class"))
                    .forEach(p -> names.add(path.relativize(p).toString().replace(java.io.File.separatorChar, '/')));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Collections.sort(names); // a fixed listener order from run to run
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            if (n.startsWith("META-INF/") || n.endsWith("module-info.class") || n.endsWith("package-info.class")
                    || HOST_PACKAGES.stream().anyMatch(n::startsWith)) continue;
            String className = n.substring(0, n.length() - ".class".length()).replace('/', '.');
            try {
                out.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[loader] skipped " + className + ": " + e);
            }
        }
        return out;
    }
}
