// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.PaintingVariants;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.ChannelHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * The stand-in's integrated game: the mod loaded once per JVM, a server on a world folder (its
 * level.dat, the levels' saved data, chunks and players), the local player "Dev" with its client
 * half, ticks, commands typed as that player, and the stop that saves it all.
 */
public final class StandInGame {
    public static final String NORMAL = "minecraft:normal";
    public static final String COUNTY = "mulberry_county:mulberry_county";

    private final MinecraftServer server;
    private final Path worldDir;
    private final String worldType;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    @Nullable private ServerPlayer player;
    private boolean stopped;

    /** Loads the mod (the first time in this JVM), then starts the server on the world folder. */
    public static synchronized StandInGame start(Path gameDir, Path worldDir, String worldType, boolean dedicated) {
        if (StandInLoader.mods().isEmpty()) {
            System.setProperty(FMLPaths.GAME_DIR_PROPERTY, gameDir.toString());
            StandInLoader.load(dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        }
        return new StandInGame(worldDir, worldType, dedicated);
    }

    private StandInGame(Path worldDir, String type, boolean dedicated) {
        this.worldDir = worldDir;
        CompoundTag levelDat = read(worldDir.resolve("level.dat"));
        boolean fresh = levelDat == null;
        if (fresh) levelDat = new CompoundTag();
        // The world type is fixed when the world is made; a later start keeps it.
        this.worldType = fresh ? type : levelDat.m_128461_("WorldType");
        long seed = fresh ? new Random().nextLong() : levelDat.m_128454_("Seed");
        server = new MinecraftServer(worldDir, dedicated);
        StandInData.fillRegistries();
        fillBuiltIns();
        StandInData.loadAdvancements(server.m_129889_());
        addLevel(StandInData.overworld(worldType), seed);
        for (StandInData.DimensionSpec spec : StandInData.dimensions()) addLevel(spec, seed);
        ServerLevel overworld = server.m_129783_();
        server.m_129900_().load(levelDat.m_128469_("GameRules"));
        if (fresh) {
            // A new world's spawn goes straight to x 0, z 0, at the motion-blocking height there,
            // with angle 0; vanilla Minecraft instead searches the generated terrain for a
            // suitable spawn point.
            overworld.m_8733_(new BlockPos(0, overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0.0F);
        } else {
            // Every level keeps the overworld's clock, from before its first tick (block ticks read back count from it).
            for (ServerLevel level : server.m_129785_()) level.setGameTime(levelDat.m_128454_("Time"));
            overworld.m_8615_(levelDat.m_128454_("DayTime"));
            overworld.m_8733_(new BlockPos(levelDat.m_128451_("SpawnX"), levelDat.m_128451_("SpawnY"),
                    levelDat.m_128451_("SpawnZ")), levelDat.m_128457_("SpawnAngle"));
            overworld.setWeather(levelDat.m_128471_("raining"), levelDat.m_128471_("thundering"));
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        if (!dedicated) {
            player = login("Dev");
        }
    }

    /** The vanilla items, entity types and paintings the stand-in holds go into their registries, once. */
    private static void fillBuiltIns() {
        Items.VANILLA.forEach((name, item) -> register(ForgeRegistries.ITEMS, name, item));
        EntityType.VANILLA.forEach((name, type) -> register(ForgeRegistries.ENTITY_TYPES, name, type));
        var paintings = RegistryManager.registry(Registries.f_256836_);
        PaintingVariants.VANILLA.forEach((key, variant) -> register(paintings, key.m_135782_().m_135815_(), variant));
    }

    private static <T> void register(ForgeRegistry<T> registry, String name, T value) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        if (!registry.containsKey(id) && registry.getKey(value) == null) registry.register(id, value);
    }

    private void addLevel(StandInData.DimensionSpec spec, long seed) {
        Path folder = levelFolder(spec.key());
        Map<String, CompoundTag> data = new HashMap<>();
        Map<Long, CompoundTag> chunks = new HashMap<>();
        for (Path file : list(folder.resolve("data"))) {
            String name = file.getFileName().toString();
            if (name.endsWith(".dat")) data.put(name.substring(0, name.length() - 4), read(file).m_128469_("data"));
        }
        // All of a level's chunks are kept in one chunks.dat compound, keyed by each chunk
        // position's long written as text, unlike vanilla Minecraft, which stores chunks in region
        // files.
        CompoundTag stored = read(folder.resolve("chunks.dat"));
        if (stored != null) {
            for (String key : stored.m_128431_()) chunks.put(Long.parseLong(key), stored.m_128469_(key));
        }
        ServerLevel level = new ServerLevel(server, spec.key(), spec.generator(), seed, spec.minY(), spec.height(),
                new DimensionDataStorage(data));
        level.storeChunks(chunks);
        server.addLevel(level);
    }

    /** The overworld's folder is the world folder; another dimension's is dimensions/<namespace>/<path>. */
    private Path levelFolder(ResourceKey<Level> key) {
        if (key == Level.f_46428_) return worldDir;
        return worldDir.resolve("dimensions").resolve(key.m_135782_().m_135827_()).resolve(key.m_135782_().m_135815_());
    }

    public MinecraftServer server() {
        return server;
    }

    /** The local player; null on a dedicated server. */
    @Nullable
    public ServerPlayer player() {
        return player;
    }

    public String worldType() {
        return worldType;
    }

    /** Logs a player in; the first player of an integrated server is its owner, an op with client. */
    public ServerPlayer login(String name) {
        boolean local = player == null && !server.m_6982_();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer joined = new ServerPlayer(server, server.m_129783_(), profile);
        if (local) {
            server.setSingleplayerOwner(id);
            joined.setPermissionLevel(4);
            ChannelHooks.localPlayer = () -> joined;
        }
        server.m_6846_().placeNewPlayer(joined, () -> {
            if (local && client() != null) client().standInJoin(joined);
        });
        return joined;
    }

    public void logout(ServerPlayer who) {
        if (who == player) {
            if (client() != null) client().standInLeave();
            ChannelHooks.localPlayer = () -> null;
            player = null;
        }
        server.m_6846_().m_11286_(who);
    }

    /**
     * One tick: the server's (skipped while the local client shows a pausing screen, as an integrated
     * server pauses), then with a client its tick and one frame.
     */
    public void tick() {
        Minecraft client = player != null ? client() : null;
        if (client == null || !client.m_91104_()) server.tick();
        if (client != null) {
            client.standInTick();
            client.standInRender();
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /**
     * Runs a line as the local player would type it in chat (the slash is optional), or as the
     * server console on a dedicated server. Errors go to the source, never out of here; gives the
     * command's result, 0 when it failed.
     */
    public int command(String line) {
        String input = line.strip();
        if (input.startsWith("/")) input = input.substring(1);
        CommandSourceStack source = player != null
                ? new CommandSourceStack(player, player.permissionLevel(), player::m_213846_)
                : new CommandSourceStack(null, 4, text -> System.out.println(text.getString()));
        try {
            return commands.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237110_("command.failed", e.toString()));
        }
        return 0;
    }

    /** ServerStoppingEvent, players logged out (and saved), then every level and level.dat saved. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer each : List.copyOf(server.m_6846_().m_11314_())) logout(each);
        save();
        ChannelHooks.localPlayer = () -> null;
    }

    /** Writes level.dat, each level's saved data and chunks, and the players. */
    public void save() {
        server.m_6846_().saveAll();
        for (ServerLevel level : server.m_129785_()) {
            Path folder = levelFolder(level.m_46472_());
            DimensionDataStorage storage = level.m_8895_();
            storage.m_78151_();
            storage.savedTags().forEach((name, tag) -> {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", tag);
                write(file, folder.resolve("data").resolve(name + ".dat"));
            });
            CompoundTag chunks = new CompoundTag();
            level.saveChunks().forEach((key, tag) -> chunks.m_128365_(Long.toString(key), tag));
            write(chunks, folder.resolve("chunks.dat"));
        }
        ServerLevel overworld = server.m_129783_();
        // These fields sit at the top of the level.dat compound, unlike vanilla Minecraft, which
        // nests them under a Data compound.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("WorldType", worldType);
        tag.m_128356_("Seed", overworld.m_7726_().m_214994_().seed());
        tag.m_128356_("Time", overworld.m_46467_());
        tag.m_128356_("DayTime", overworld.m_46468_());
        BlockPos spawn = overworld.m_220360_();
        tag.m_128405_("SpawnX", spawn.m_123341_());
        tag.m_128405_("SpawnY", spawn.m_123342_());
        tag.m_128405_("SpawnZ", spawn.m_123343_());
        tag.m_128350_("SpawnAngle", overworld.m_220361_());
        tag.m_128379_("raining", overworld.m_46471_());
        tag.m_128379_("thundering", overworld.m_46470_());
        tag.m_128365_("GameRules", server.m_129900_().save());
        write(tag, worldDir.resolve("level.dat"));
    }

    /** The client half, when this JVM runs one. */
    @Nullable
    public static Minecraft client() {
        return FMLEnvironment.dist == Dist.CLIENT ? Minecraft.m_91087_() : null;
    }

    /** An NBT file of the world folder; null when there is none. */
    @Nullable
    public static CompoundTag read(Path file) {
        if (!Files.exists(file)) return null;
        try {
            return NbtIo.readCompressed(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void write(CompoundTag tag, Path file) {
        try {
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Path> list(Path folder) {
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> files = Files.list(folder)) {
            return files.sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
