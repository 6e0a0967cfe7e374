// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * The data files (data/namespace/...json on the class path) read where Minecraft reads them:
 * dimensions and their types, damage types, biomes, world presets, advancements, block loot tables,
 * structures and structure sets.
 */
public final class StandInData {
    public static final ResourceKey<Registry<DimensionType>> DIMENSION_TYPE =
            ResourceKey.m_135788_(new ResourceLocation("dimension_type"));
    private static final ResourceLocation OVERWORLD = new ResourceLocation("overworld");
    private static final ResourceLocation PLAINS = new ResourceLocation("plains");
    private static boolean filled;
    /** The structure sets each generator places (flat generators: their structure_overrides). */
    private static final Map<ChunkGenerator, List<ResourceLocation>> GENERATOR_SETS =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<ServerLevel, Map<StartKey, Optional<Start>>> STARTS = new WeakHashMap<>();
    private static final Map<Block, List<JsonObject>> LOOT = Collections.synchronizedMap(new HashMap<>());
    @Nullable
    private static Map<ResourceLocation, StructureSet> structureSets;

    private StandInData() {}

    /** A dimension type as its file gives it (the parts the stand-in uses). */
    public record DimensionType(int minY, int height) {}

    public record DimensionSpec(ResourceKey<Level> key, int minY, int height, ChunkGenerator generator) {}

    private record StructureSet(List<ResourceLocation> structures, List<Integer> weights, int spacing,
            int separation, int salt) {}

    private record Start(BlockPos pivot, List<StructurePiece> pieces) {}

    private record StartKey(ResourceLocation set, long chunk) {}

    // ---- registries

    public static synchronized void fillRegistries() {
        if (filled) return;
        filled = true;
        ForgeRegistry<DamageType> damage = RegistryManager.registry(Registries.f_268580_);
        // Only message_id and exhaustion are read; Minecraft's damage type also takes scaling,
        // effects and a death message type from the file.
        files("damage_type").forEach((id, json) -> damage.register(id,
                new DamageType(json.get("message_id").getAsString(), num(json, "exhaustion", 0).floatValue())));
        ForgeRegistry<DimensionType> types = RegistryManager.registry(DIMENSION_TYPE);
        types.register(OVERWORLD, new DimensionType(-64, 384));
        files("dimension_type").forEach((id, json) -> types.register(id, new DimensionType(json.get("min_y").getAsInt(),
                json.get("height").getAsInt())));
        ForgeRegistry<Biome> biomes = RegistryManager.registry(Registries.f_256952_);
        for (String vanilla : List.of("plains", "the_void")) biomes.register(new ResourceLocation(vanilla), new Biome());
        files("worldgen/biome").forEach((id, json) -> biomes.register(id, new Biome()));
        ForgeRegistry<WorldPreset> presets = RegistryManager.registry(Registries.f_256729_);
        presets.register(new ResourceLocation("normal"), new WorldPreset(null));
        files("worldgen/world_preset").forEach((id, json) -> {
            JsonObject source = json.getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld")
                    .getAsJsonObject("generator").getAsJsonObject("biome_source");
            boolean fixed = source != null && source.get("type").getAsString().equals("minecraft:fixed");
            presets.register(id, new WorldPreset(fixed ? biomeKey(source.get("biome").getAsString()) : null));
        });
    }

    // ---- dimensions

    /** The overworld of a world type: "minecraft:normal" or a world preset id. */
    public static DimensionSpec overworld(String worldType) {
        fillRegistries();
        WorldPreset preset = RegistryManager.registry(Registries.f_256729_).getValue(new ResourceLocation(worldType));
        if (preset == null) throw new IllegalArgumentException("Unknown world type " + worldType);
        // Without a fixed biome the overworld here is plains throughout, while Minecraft's normal
        // preset places many biomes by noise.
        ResourceKey<Biome> biome = preset.fixedOverworldBiome() != null ? preset.fixedOverworldBiome()
                : biomeKey(PLAINS.toString());
        // Layers run up from y -64: one of the first block, 124 of the second (y -63 to 60), three
        // of the third (61 to 63) and one top layer at 64, 129 in all; Minecraft's normal world
        // uses noise terrain, not layers.
        List<BlockState> layers = new ArrayList<>();
        layers.add(Blocks.f_50752_.m_49966_());
        for (int y = -63; y <= 60; y++) layers.add(Blocks.f_50069_.m_49966_());
        for (int y = 61; y <= 63; y++) layers.add(Blocks.f_50493_.m_49966_());
        layers.add(Blocks.f_50440_.m_49966_());
        ChunkGenerator generator = generator(biome, 63, -64, layers, new ArrayList<>(structureSets().keySet()));
        return new DimensionSpec(Level.f_46428_, -64, 384, generator);
    }

    /** One level per dimension file the mods ship. */
    public static List<DimensionSpec> dimensions() {
        fillRegistries();
        List<DimensionSpec> out = new ArrayList<>();
        files("dimension").forEach((id, json) -> {
            ResourceLocation typeId = new ResourceLocation(json.get("type").getAsString());
            DimensionType type = RegistryManager.registry(DIMENSION_TYPE).getValue(typeId);
            if (type == null) throw new IllegalStateException("Dimension " + id + ": unknown type " + typeId);
            JsonObject gen = json.getAsJsonObject("generator");
            if (!gen.get("type").getAsString().equals("minecraft:flat")) {
                throw new IllegalStateException("Dimension " + id + ": the stand-in reads flat generators only");
            }
            JsonObject settings = gen.getAsJsonObject("settings");
            List<BlockState> layers = new ArrayList<>();
            for (JsonElement e : settings.getAsJsonArray("layers")) {
                JsonObject layer = e.getAsJsonObject();
                Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(layer.get("block").getAsString()));
                for (int i = 0; i < layer.get("height").getAsInt(); i++) layers.add(block.m_49966_());
            }
            List<ResourceLocation> sets = new ArrayList<>();
            JsonElement overrides = settings.get("structure_overrides");
            if (overrides != null && overrides.isJsonArray()) {
                for (JsonElement e : overrides.getAsJsonArray()) sets.add(new ResourceLocation(e.getAsString()));
            }
            String biome = settings.has("biome") ? settings.get("biome").getAsString() : PLAINS.toString();
            ChunkGenerator generator = generator(biomeKey(biome), type.minY(), type.minY(), layers, sets);
            out.add(new DimensionSpec(ResourceKey.m_135785_(Registries.f_256858_, id), type.minY(), type.height(),
                    generator));
        });
        return out;
    }

    private static ChunkGenerator generator(ResourceKey<Biome> biome, int seaLevel, int bottom, List<BlockState> layers,
            List<ResourceLocation> sets) {
        Holder<Biome> holder = RegistryManager.registry(Registries.f_256952_).m_246971_(biome);
        ChunkGenerator generator = new ChunkGenerator(new BiomeSource(Set.of(holder)), seaLevel, bottom, layers);
        GENERATOR_SETS.put(generator, List.copyOf(sets));
        return generator;
    }

    private static ResourceKey<Biome> biomeKey(String id) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id));
    }

    // ---- advancements

    public static void loadAdvancements(ServerAdvancementManager manager) {
        Map<ResourceLocation, JsonObject> files = files("advancements");
        for (ResourceLocation id : files.keySet()) advancement(id, files, manager);
    }

    private static Advancement advancement(ResourceLocation id, Map<ResourceLocation, JsonObject> files,
            ServerAdvancementManager manager) {
        Advancement known = manager.m_136041_(id);
        if (known != null) return known;
        JsonObject json = files.get(id);
        if (json == null) throw new IllegalStateException("Missing advancement " + id);
        if (json.has("parent")) advancement(new ResourceLocation(json.get("parent").getAsString()), files, manager);
        // Built from the criterion names alone; Minecraft also reads display, rewards and
        // requirements and links the advancement to its parent.
        Advancement made = new Advancement(new ArrayList<>(json.getAsJsonObject("criteria").keySet()));
        manager.add(id, made);
        return made;
    }

    // ---- loot tables

    /** What the block drops when broken, from data/ns/loot_tables/blocks/path.json (nothing without a table). */
    public static List<ItemStack> drops(BlockState state) {
        Block block = state.m_60734_();
        List<JsonObject> pools = LOOT.computeIfAbsent(block, b -> {
            // The table path comes from the block's registry id; Minecraft asks the block for its
            // loot table, which some blocks point elsewhere or leave empty.
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
            JsonObject table = id == null ? null : file(new ResourceLocation(id.m_135827_(),
                    "loot_tables/blocks/" + id.m_135815_() + ".json"));
            List<JsonObject> out = new ArrayList<>();
            if (table != null && table.has("pools")) table.getAsJsonArray("pools").forEach(p -> out.add(p.getAsJsonObject()));
            return out;
        });
        List<ItemStack> out = new ArrayList<>();
        Random random = new Random();
        for (JsonObject pool : pools) {
            int rolls = roll(pool.get("rolls"), random);
            JsonArray entries = pool.getAsJsonArray("entries");
            int total = 0;
            for (JsonElement e : entries) total += weight(e.getAsJsonObject());
            for (int r = 0; r < rolls && total > 0; r++) {
                int pick = random.nextInt(total);
                for (JsonElement e : entries) {
                    JsonObject entry = e.getAsJsonObject();
                    if ((pick -= weight(entry)) >= 0) continue;
                    // Only item entries give items here and entry conditions are ignored;
                    // Minecraft also checks conditions and handles tag, alternatives and loot
                    // table entries.
                    if (entry.get("type").getAsString().equals("minecraft:item")) {
                        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
                        int count = 1;
                        if (entry.has("functions")) {
                            for (JsonElement f : entry.getAsJsonArray("functions")) {
                                JsonObject fn = f.getAsJsonObject();
                                // Every other function is skipped here, where Minecraft applies
                                // them, such as fortune bonuses and explosion decay.
                                if (fn.get("function").getAsString().equals("minecraft:set_count")) {
                                    count = roll(fn.get("count"), random);
                                }
                            }
                        }
                        if (count > 0) out.add(new ItemStack(item, count));
                    }
                    break;
                }
            }
        }
        return out;
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    /** A number provider: a constant, or uniform between min and max. */
    private static int roll(JsonElement value, Random random) {
        if (value.isJsonPrimitive()) return (int) value.getAsFloat();
        JsonObject o = value.getAsJsonObject();
        if (o.has("value")) return (int) o.get("value").getAsFloat();
        int min = (int) o.get("min").getAsFloat(), max = (int) o.get("max").getAsFloat();
        return min + random.nextInt(max - min + 1);
    }

    // ---- structures

    /**
     * Places, clipped to this chunk, every structure piece that reaches into it from a start within
     * two chunks, for the structure sets the level's generator places.
     */
    public static void placeStructures(ServerLevel level, ChunkPos chunk) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        List<ResourceLocation> sets = GENERATOR_SETS.get(generator);
        if (sets == null || sets.isEmpty()) return;
        long seed = level.m_7726_().m_214994_().seed();
        BoundingBox box = new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                chunk.m_45604_() + 15, level.m_151558_() - 1, chunk.m_45605_() + 15);
        for (ResourceLocation setId : sets) {
            StructureSet set = structureSets().get(setId);
            if (set == null) continue;
            // Only starts up to two chunks away are checked, so a piece reaching further is not
            // placed here; Minecraft follows starts up to eight chunks away.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    Start start = start(level, setId, set, new ChunkPos(chunk.f_45578_ + dx, chunk.f_45579_ + dz), seed);
                    if (start == null) continue;
                    for (StructurePiece piece : start.pieces()) {
                        if (!piece.m_73547_().m_71049_(box)) continue;
                        piece.m_213694_(level, new StructureManager(), generator,
                                RandomSource.m_216335_(seed ^ chunk.m_45588_()), box, chunk, start.pivot());
                    }
                }
            }
        }
    }

    /** The start of the set in this chunk, if random_spread puts one there and its structure fits. */
    @Nullable
    private static Start start(ServerLevel level, ResourceLocation setId, StructureSet set, ChunkPos pos, long seed) {
        int rx = Math.floorDiv(pos.f_45578_, set.spacing()), rz = Math.floorDiv(pos.f_45579_, set.spacing());
        // Seeded with java.util.Random in its own way, so starts fall elsewhere than in Minecraft,
        // which seeds a WorldgenRandom from world seed, region and salt; spread_type is ignored,
        // so triangular spreads act as linear.
        Random random = new Random(seed ^ rx * 0x9E3779B97F4A7C15L ^ rz * 0xC2B2AE3D27D4EB4FL ^ set.salt());
        int range = set.spacing() - set.separation();
        if (rx * set.spacing() + random.nextInt(range) != pos.f_45578_
                || rz * set.spacing() + random.nextInt(range) != pos.f_45579_) {
            return null;
        }
        Map<StartKey, Optional<Start>> known;
        synchronized (STARTS) {
            known = STARTS.computeIfAbsent(level, l -> new HashMap<>());
        }
        StartKey key = new StartKey(setId, pos.m_45588_());
        Optional<Start> cached = known.get(key);
        if (cached != null) return cached.orElse(null);
        Start start = null;
        ResourceLocation structureId = pick(set, random);
        Structure structure = structure(structureId);
        if (structure != null && fits(structure, level)) {
            ChunkGenerator generator = level.m_7726_().m_8481_();
            List<StructurePiece> pieces = structure.generate(new Structure.GenerationContext(generator,
                    level.m_7726_().m_214994_(), RandomSource.m_216335_(seed ^ pos.m_45588_() * 0x5DEECE66DL ^ set.salt()),
                    pos, level));
            if (!pieces.isEmpty()) start = new Start(new BlockPos(pos.m_45604_(), 0, pos.m_45605_()), pieces);
        }
        known.put(key, Optional.ofNullable(start));
        return start;
    }

    private static ResourceLocation pick(StructureSet set, Random random) {
        int total = set.weights().stream().mapToInt(Integer::intValue).sum();
        int roll = random.nextInt(total);
        for (int i = 0; i < set.structures().size(); i++) {
            if ((roll -= set.weights().get(i)) < 0) return set.structures().get(i);
        }
        return set.structures().get(0);
    }

    /** Whether the level's biome source offers a biome the structure's "biomes" lists. */
    private static boolean fits(Structure structure, ServerLevel level) {
        for (Holder<Biome> biome : level.m_7726_().m_8481_().m_62218_().m_207840_()) {
            String id = biome.m_203543_().map(k -> k.m_135782_().toString()).orElse("");
            // Matches plain ids only, so a biome tag such as #namespace:path never matches here;
            // Minecraft resolves tags and tests the biome at the start's position.
            if (structure.settings().biomes().contains(id)) return true;
        }
        return false;
    }

    @Nullable
    private static Structure structure(ResourceLocation id) {
        JsonObject json = file(new ResourceLocation(id.m_135827_(), "worldgen/structure/" + id.m_135815_() + ".json"));
        if (json == null) return null;
        StructureType<?> type = RegistryManager.registry(Registries.f_256938_)
                .getValue(new ResourceLocation(json.get("type").getAsString()));
        if (type == null || !(type.codec() instanceof Structure.SettingsCodec<?> codec)) return null;
        JsonElement biomes = json.get("biomes");
        List<String> ids = new ArrayList<>();
        if (biomes.isJsonArray()) biomes.getAsJsonArray().forEach(b -> ids.add(b.getAsString()));
        else ids.add(biomes.getAsString());
        return codec.make(new Structure.StructureSettings(ids));
    }

    private static synchronized Map<ResourceLocation, StructureSet> structureSets() {
        if (structureSets == null) {
            Map<ResourceLocation, StructureSet> sets = new TreeMap<>();
            files("worldgen/structure_set").forEach((id, json) -> {
                JsonObject placement = json.getAsJsonObject("placement");
                // Sets with concentric_rings placement are skipped here; Minecraft places those as
                // well.
                if (!placement.get("type").getAsString().equals("minecraft:random_spread")) return;
                List<ResourceLocation> structures = new ArrayList<>();
                List<Integer> weights = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("structures")) {
                    structures.add(new ResourceLocation(e.getAsJsonObject().get("structure").getAsString()));
                    weights.add(weight(e.getAsJsonObject()));
                }
                // frequency, exclusion_zone and locate_offset are ignored here, unlike Minecraft.
                sets.put(id, new StructureSet(structures, weights, placement.get("spacing").getAsInt(),
                        placement.get("separation").getAsInt(), placement.get("salt").getAsInt()));
            });
            structureSets = sets;
        }
        return structureSets;
    }

    // ---- reading the files

    private static Number num(JsonObject json, String key, Number fallback) {
        return json.has(key) ? json.get(key).getAsNumber() : fallback;
    }

    @Nullable
    private static JsonObject file(ResourceLocation location) {
        URL url = StandInData.class.getClassLoader().getResource("data/" + location.m_135827_() + "/" + location.m_135815_());
        if (url == null) return null;
        try (Reader in = new java.io.InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every data/ns/folder/path.json on the class path, by id ns:path, in id order. */
    static Map<ResourceLocation, JsonObject> files(String folder) {
        Map<ResourceLocation, JsonObject> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = StandInData.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                Path root = Path.of(roots.nextElement().toURI());
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path ns : namespaces.toList()) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> walk = Files.walk(dir)) {
                            for (Path f : walk.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                                String rel = dir.relativize(f).toString().replace('\\', '/');
                                ResourceLocation id = new ResourceLocation(ns.getFileName().toString().replace("/", ""),
                                        rel.substring(0, rel.length() - 5));
                                try (Reader in = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                                    out.put(id, JsonParser.parseReader(in).getAsJsonObject());
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
