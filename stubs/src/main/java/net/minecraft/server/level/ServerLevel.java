// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A server level: terrain from its generator (or read back from the world folder), structures in
 * new chunks, its clock, block ticks, entity ticks, sleeping players and saved data.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    /** Chunks read back from the world folder, by ChunkPos key, applied when the chunk is first used. */
    private final Map<Long, CompoundTag> storedChunks = new HashMap<>();
    /** Chunks kept loaded around each player and around the overworld's spawn (a plain simulation distance). */
    public static final int PLAYER_CHUNKS = 4, SPAWN_CHUNKS = 2;
    private BlockPos spawnPos = BlockPos.f_121853_;
    private float spawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, long seed,
            int minY, int height, DimensionDataStorage dataStorage) {
        super(dimension, false, minY, height);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, new RandomState(seed));
        this.dataStorage = dataStorage;
    }

    @Override
    protected void fillNewChunk(LevelChunk chunk) {
        ChunkPos pos = chunk.m_7697_();
        chunkSource.m_8481_().fill(chunk);
        CompoundTag stored = storedChunks.remove(pos.m_45588_());
        if (stored != null) {
            loadChunk(chunk, stored);
        } else {
            StandInData.placeStructures(this, pos);
        }
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (var entity : entities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        // The position is ignored and a default instance is returned; the game derives local
        // difficulty from the level's difficulty, the day time, the moon phase and the chunk's
        // inhabited time.
        return new DifficultyInstance();
    }

    public void m_8615_(long time) {
        this.dayTime = time;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public void m_8733_(BlockPos pos, float angle) {
        this.spawnPos = pos.m_7949_();
        this.spawnAngle = angle;
    }

    public BlockPos m_220360_() {
        return spawnPos;
    }

    public float m_220361_() {
        return spawnAngle;
    }

    /**
     * One game tick: LevelTickEvent START, the chunks around players and spawn loaded, sleepers (the night passes when every player here has slept
     * long enough), the clocks, due block ticks, the entities other than players (mobs walk their path), the entity tracker,
     * LevelTickEvent END.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        List<ServerPlayer> players = m_6907_();
        // The radii are fixed here; the game keeps chunks loaded by the server's view and
        // simulation distances through its ticket system.
        for (ServerPlayer player : players) loadAround(player.m_20183_(), PLAYER_CHUNKS);
        if (m_46472_() == Level.f_46428_) loadAround(spawnPos, SPAWN_CHUNKS);
        // Every player in the level must sleep here; the game leaves spectators out and asks only
        // for the share of sleepers its playersSleepingPercentage game rule names.
        if (!players.isEmpty() && players.stream().allMatch(p -> p.m_5803_() && p.m_36318_() >= 100)) {
            dayTime = dayTime + 24000L - Math.floorMod(dayTime, 24000L);
            setWeather(false, false);
            for (ServerPlayer player : players) player.m_6145_(false, false);
        }
        ServerLevel overworld = server.m_129783_();
        if (overworld != null && overworld != this) {
            // Other dimensions keep the overworld's clock, which has ticked already.
            gameTime = overworld.m_46467_();
            dayTime = overworld.m_46468_();
        } else {
            gameTime++;
            dayTime++;
        }
        for (ScheduledTick tick : takeDueTicks()) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60734_() == tick.block()) tick.block().m_213897_(state, this, tick.pos(), random);
        }
        for (Entity entity : entities()) {
            if (entity instanceof Player || entity.m_213877_() || entity.m_9236_() != this) continue;
            entity.m_8119_();
            if (entity instanceof Mob mob) walk(mob);
        }
        chunkSource.f_8325_.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }

    /** Makes sure the chunks within radius (in chunks) of the position are loaded. */
    public void loadAround(BlockPos pos, int radius) {
        int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4;
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int z = cz - radius; z <= cz + radius; z++) m_6325_(x, z);
        }
    }

    /** A mob with a path target walks straight toward it, a fifth of a block a tick at speed 1. */
    private static void walk(Mob mob) {
        // Movement here is a straight line through blocks, with no collision or gravity; the
        // game's navigation follows a computed path and moves the mob by its physics.
        Vec3 target = mob.m_21573_().target();
        if (target == null) return;
        Vec3 at = mob.m_20182_();
        double distance = at.m_82554_(target);
        double step = 0.2 * mob.m_21573_().speed();
        if (distance <= step) {
            mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            mob.m_21573_().m_26573_();
            return;
        }
        Vec3 next = at.m_82549_(target.m_82546_(at).m_82490_(step / distance));
        mob.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    /** Sent to every player in range (16 blocks, more for louder sounds) but the one excepted. */
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        // No Forge sound event is posted here, so listeners cannot change or cancel the sound as
        // they can in the game.
        Holder<SoundEvent> holder = BuiltInRegistries.f_256894_.m_263177_(sound);
        long seed = random.m_188505_();
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        for (ServerPlayer player : m_6907_()) {
            if (player == except || player.f_8906_ == null) continue;
            double dx = player.m_20185_() - x, dy = player.m_20186_() - y, dz = player.m_20189_() - z;
            if (dx * dx + dy * dy + dz * dz < range * range) {
                player.f_8906_.m_9829_(new ClientboundSoundPacket(holder, source, x, y, z, volume, pitch, seed));
            }
        }
    }

    // ---- the world folder: chunks (the sections that differ from the generator's), block entities, block ticks, entities

    /** Chunks read back from the world folder; each is applied when it is first used. */
    public void storeChunks(Map<Long, CompoundTag> chunks) {
        storedChunks.putAll(chunks);
    }

    /** Every chunk to write: the loaded ones, plus read-back ones never used this run. */
    public Map<Long, CompoundTag> saveChunks() {
        // The format is the stub's own: only sections that differ from the generator, one long per
        // block, and entities inside the chunk tag; the game writes every section as packed
        // paletted containers in region files and keeps entities in separate entity files.
        Map<Long, CompoundTag> out = new HashMap<>(storedChunks);
        for (LevelChunk chunk : loadedChunks()) {
            out.put(chunk.m_7697_().m_45588_(), saveChunk(chunk));
        }
        for (Entity entity : entities()) {
            if (entity instanceof Player || !entity.m_6095_().canSerialize()) continue;
            ChunkPos pos = new ChunkPos(entity.m_20183_());
            CompoundTag chunk = out.computeIfAbsent(pos.m_45588_(), k -> new CompoundTag());
            ListTag list = chunk.m_128437_("Entities", Tag.TAG_COMPOUND);
            if (!chunk.m_128441_("Entities")) chunk.m_128365_("Entities", list);
            list.add(saveEntity(entity));
        }
        return out;
    }

    private CompoundTag saveChunk(LevelChunk chunk) {
        CompoundTag tag = new CompoundTag();
        ChunkGenerator generator = chunkSource.m_8481_();
        ListTag sections = new ListTag();
        for (int i = 0; i < chunk.sectionCount(); i++) {
            LevelChunkSection section = chunk.m_183278_(i);
            int y0 = m_141937_() + (i << 4);
            if (!differs(section, generator, y0)) continue;
            List<BlockState> palette = new ArrayList<>();
            Map<BlockState, Integer> index = new HashMap<>();
            long[] states = new long[4096];
            for (int n = 0; n < 4096; n++) {
                BlockState state = section.m_62982_(n & 15, n >> 8, n >> 4 & 15);
                states[n] = index.computeIfAbsent(state, st -> { palette.add(st); return palette.size() - 1; });
            }
            CompoundTag s = new CompoundTag();
            s.m_128405_("Y", i);
            ListTag names = new ListTag();
            for (BlockState state : palette) names.add(NbtUtils.m_129202_(state));
            s.m_128365_("Palette", names);
            s.m_128388_("States", states);
            sections.add(s);
        }
        tag.m_128365_("Sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity blockEntity : blockEntities()) {
            if (new ChunkPos(blockEntity.m_58899_()).equals(chunk.m_7697_())) blockEntities.add(blockEntity.m_187480_());
        }
        tag.m_128365_("BlockEntities", blockEntities);
        ListTag ticks = new ListTag();
        for (ScheduledTick tick : scheduledTicks()) {
            if (!new ChunkPos(tick.pos()).equals(chunk.m_7697_())) continue;
            CompoundTag t = NbtUtils.m_129224_(tick.pos());
            t.m_128359_("i", ForgeRegistries.BLOCKS.getKey(tick.block()).toString());
            t.m_128405_("t", (int) (tick.due() - gameTime));
            ticks.add(t);
        }
        tag.m_128365_("BlockTicks", ticks);
        return tag;
    }

    /** Whether the section holds anything other than what the generator made there. */
    private static boolean differs(LevelChunkSection section, ChunkGenerator generator, int y0) {
        if (section.m_188008_()) {
            for (int y = 0; y < 16; y++) {
                if (!generator.layerAt(y0 + y).m_60795_()) return true;
            }
            return false;
        }
        for (int n = 0; n < 4096; n++) {
            if (section.m_62982_(n & 15, n >> 8, n >> 4 & 15) != generator.layerAt(y0 + (n >> 8))) return true;
        }
        return false;
    }

    private void loadChunk(LevelChunk chunk, CompoundTag tag) {
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        for (Tag t : tag.m_128437_("Sections", Tag.TAG_COMPOUND)) {
            CompoundTag s = (CompoundTag) t;
            LevelChunkSection section = chunk.m_183278_(s.m_128451_("Y"));
            int y0 = m_141937_() + (s.m_128451_("Y") << 4);
            List<BlockState> palette = new ArrayList<>();
            for (Tag name : s.m_128437_("Palette", Tag.TAG_COMPOUND)) {
                palette.add(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), (CompoundTag) name));
            }
            long[] states = s.m_128467_("States");
            for (int n = 0; n < 4096; n++) {
                section.m_62986_(x0 + (n & 15), y0 + (n >> 8), z0 + (n >> 4 & 15), palette.get((int) states[n]));
            }
        }
        for (Tag t : tag.m_128437_("BlockEntities", Tag.TAG_COMPOUND)) {
            CompoundTag be = (CompoundTag) t;
            BlockEntity made = m_7702_(new BlockPos(be.m_128451_("x"), be.m_128451_("y"), be.m_128451_("z")));
            if (made != null) made.m_142466_(be);
        }
        for (Tag t : tag.m_128437_("BlockTicks", Tag.TAG_COMPOUND)) {
            CompoundTag tick = (CompoundTag) t;
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tick.m_128461_("i")));
            if (block != null) m_186460_(NbtUtils.m_129239_(tick), block, tick.m_128451_("t"));
        }
        for (Tag t : tag.m_128437_("Entities", Tag.TAG_COMPOUND)) {
            Entity entity = loadEntity((CompoundTag) t);
            if (entity != null) m_7967_(entity);
        }
    }

    /** An entity's type id, then what the entity saves of itself. */
    private static CompoundTag saveEntity(Entity entity) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        tag.m_128359_("id", id != null ? id.toString() : entity.m_6095_().id());
        return entity.m_20240_(tag);
    }

    @Nullable
    private Entity loadEntity(CompoundTag tag) {
        ResourceLocation id = new ResourceLocation(tag.m_128461_("id"));
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) type = EntityType.VANILLA.get(id.m_135815_());
        Entity entity = type == null ? null : type.m_20615_(this);
        if (entity != null) entity.m_20258_(tag);
        return entity;
    }
}
