// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * A dimension kept in memory: chunks of block states (made on first use), block entities by
 * position, the entities in it, its clock and weather.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_;
    protected final RandomSource random = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int height;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private RegistryAccess registryAccess;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.minY = minY;
        this.height = height;
        if (clientSide) CLIENT_LEVELS.add(new WeakReference<>(this));
        else if (dimension != null) SERVER_LEVELS.put(dimension, this);
    }

    /** The server running this level; none on the client. */
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public void setRegistryAccess(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public int m_141937_() {
        return minY;
    }

    @Override
    public int m_151558_() {
        return minY + height;
    }

    // ---- time and weather

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    /** Day while the sky is light: from sunrise (23460) to the time beds work (12542). */
    public boolean m_46461_() {
        long time = Math.floorMod(dayTime, 24000L);
        // Minecraft decides day from how dark the sky is, which rain and thunder also raise, and
        // never reports day in a dimension with fixed time. This stub looks only at the time of
        // day.
        return time < 12542 || time >= 23460;
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46470_() {
        return raining && thundering;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    // ---- chunks

    public LevelChunk m_6325_(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            chunks.put(key, chunk);
            if (f_46443_) mirrorChunk(chunk);
            else fillNewChunk(chunk);
            if (!f_46443_) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
        }
        return chunk;
    }

    /** Terrain for a chunk made on first use; a plain level leaves it empty. */
    protected void fillNewChunk(LevelChunk chunk) {
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean m_7232_(int x, int z) {
        return chunks.containsKey(ChunkPos.m_45589_(x, z));
    }

    @Nullable
    public LevelChunk chunkIfLoaded(int x, int z) {
        return chunks.get(ChunkPos.m_45589_(x, z));
    }

    public List<LevelChunk> loadedChunks() {
        return new ArrayList<>(chunks.values());
    }

    public boolean m_46749_(BlockPos pos) {
        return m_46739_(pos) && m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean m_46739_(BlockPos pos) {
        // Minecraft's horizontal test is -30,000,000 <= x, z < 30,000,000, so it admits exactly
        // -30,000,000. The absolute-value check here leaves that value out.
        return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }

    // ---- blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Minecraft gives void air, not plain air, above or below the build height.
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }

    /** getBlockEntity: made on demand for a block that keeps one. */
    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity found = blockEntities.get(pos.m_121878_());
        if (found != null || m_151570_(pos)) return found;
        BlockState state = m_8055_(pos);
        if (!(state.m_60734_() instanceof EntityBlock block)) return null;
        BlockEntity made = block.m_142194_(pos.m_7949_(), state);
        if (made != null) m_151523_(made);
        return made;
    }

    /** setBlockEntity */
    public void m_151523_(BlockEntity blockEntity) {
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.m_58899_().m_121878_(), blockEntity);
        if (old != null && old != blockEntity) old.m_7651_();
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity old = blockEntities.remove(pos.m_121878_());
        if (old != null) old.m_7651_();
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    /**
     * setBlock. Flags: 1 tells the six neighbours (neighborChanged), 2 sends the change to clients,
     * 16 skips the neighbours' shape updates, 32 keeps a neighbour that breaks from dropping, 64 marks
     * a block being moved. The old block's onRemove and the new one's onPlace run on the server; block
     * entities are made, kept or removed.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.setState(pos, state);
        if (old == state) return false;
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) {
            old.m_60753_(this, pos, state, moving);
        } else if (old.m_155947_() && (!old.m_60713_(state.m_60734_()) || !state.m_155947_())) {
            m_46747_(pos);
        }
        if (!chunk.m_8055_(pos).m_60713_(state.m_60734_())) return false;
        if (!f_46443_ && captured == null) state.m_60696_(this, pos, old, moving);
        if (state.m_155947_()) {
            BlockEntity kept = blockEntities.get(pos.m_121878_());
            if (kept == null || kept.m_58901_()) m_7702_(pos);
        }
        if (captured != null) captured.add(new Snapshot(pos, old, flags));
        else m_46604_(pos, old, state, flags, recursion);
        return true;
    }

    /** markAndNotifyBlock: clients, neighbours and the neighbours' shapes hear of a change. */
    public void m_46604_(BlockPos pos, BlockState old, BlockState state, int flags, int recursion) {
        if (m_8055_(pos) != state) return;
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        if ((flags & 1) != 0) m_46672_(pos, old.m_60734_());
        // With flag 1, Minecraft also updates comparators next to a block with an analog output.
        // It also runs the old and new states' indirect neighbour shape updates here. This stub
        // does neither.
        if ((flags & 16) == 0 && recursion > 0) {
            int next = flags & ~33;
            for (Direction dir : SHAPE_ORDER) {
                BlockPos near = pos.m_121945_(dir);
                BlockState there = m_8055_(near);
                BlockState updated = there.m_60705_(dir.m_122424_(), state, this, near, pos);
                Block.m_49908_(there, updated, this, near, next, recursion - 1);
            }
        }
    }

    private static final Direction[] SHAPE_ORDER = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH,
            Direction.DOWN, Direction.UP};

    private static final Direction[] NEIGHBOUR_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP,
            Direction.NORTH, Direction.SOUTH};

    /** updateNeighborsAt: each neighbour's neighborChanged, on the server. */
    public void m_46672_(BlockPos pos, Block from) {
        if (f_46443_) return;
        for (Direction dir : NEIGHBOUR_ORDER) {
            BlockPos near = pos.m_121945_(dir);
            m_8055_(near).m_60690_(this, near, from, pos, false);
        }
    }

    /** destroyBlock: the break effect, the drops if asked, then air. */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null, 512);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursion) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_5898_(null, 2001, pos, Block.m_49956_(state));
        if (drop) {
            BlockEntity be = state.m_155947_() ? m_7702_(pos) : null;
            Block.m_49881_(state, this, pos, be, breaker, ItemStack.f_41583_);
        }
        // Minecraft sets the block's fluid in its place, so a waterlogged block leaves water,
        // rather than always air. It also skips the break effect for fire.
        return setBlock(pos, Blocks.f_50016_.m_49966_(), 3, recursion);
    }

    /** removeBlock */
    public boolean m_7471_(BlockPos pos, boolean moving) {
        // Minecraft leaves the removed block's fluid rather than always air.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (moving ? 64 : 0));
    }

    // Forge's block snapshots: while an item is used on a block, the blocks it sets are recorded and
    // neither onPlace nor the neighbours run until the place event has passed.
    @Nullable
    private List<Snapshot> captured;

    public record Snapshot(BlockPos pos, BlockState replaced, int flags) {
    }

    public void startCapture() {
        captured = new ArrayList<>();
    }

    public List<Snapshot> endCapture() {
        List<Snapshot> out = captured == null ? List.of() : captured;
        captured = null;
        return out;
    }

    // ---- scheduled block ticks: one per position and block, run in the order they fall due

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        // A client level here keeps scheduled ticks too. Minecraft's client level discards them.
        BlockPos at = pos.m_7949_();
        for (ScheduledTick tick : scheduledTicks) {
            if (tick.pos().equals(at) && tick.block() == block) return;
        }
        scheduledTicks.add(new ScheduledTick(at, block, gameTime + delay, tickOrder++));
    }

    /** Takes out the block ticks that are due now, earliest first. */
    protected List<ScheduledTick> takeDueTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(tick -> tick.due() <= gameTime && due.add(tick));
        due.sort(Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
        return due;
    }

    /** The block ticks still waiting (a server level saves them with their chunk). */
    protected List<ScheduledTick> scheduledTicks() {
        return scheduledTicks;
    }

    private long tickOrder;

    protected record ScheduledTick(BlockPos pos, Block block, long due, long order) {
    }

    // ---- what clients see: a client level mirrors the server level of its dimension (the chunk and
    // block update packets of the one JVM)

    private static final Map<ResourceKey<Level>, Level> SERVER_LEVELS = new ConcurrentHashMap<>();
    private static final List<WeakReference<Level>> CLIENT_LEVELS = new CopyOnWriteArrayList<>();

    /** sendBlockUpdated: client levels of this dimension take the state and the block entity's update tag. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {
        if (f_46443_ || SERVER_LEVELS.get(dimension) != this) return;
        for (WeakReference<Level> ref : CLIENT_LEVELS) {
            Level client = ref.get();
            if (client == null || client.dimension != dimension || !client.m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)) continue;
            client.setBlock(pos, state, 19, 0);
            client.copyBlockEntity(this, pos);
        }
    }

    /** A client chunk starts as the server's. */
    private void mirrorChunk(LevelChunk chunk) {
        Level server = SERVER_LEVELS.get(dimension);
        if (server == null) return;
        LevelChunk from = server.m_6325_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
        for (int i = 0; i < from.sectionCount(); i++) {
            LevelChunkSection source = from.m_183278_(i), target = chunk.m_183278_(i);
            if (source.m_188008_()) continue;
            for (int n = 0; n < 4096; n++) {
                target.m_62986_(n & 15, n >> 8, n >> 4 & 15, source.m_62982_(n & 15, n >> 8, n >> 4 & 15));
            }
        }
        for (BlockEntity be : server.blockEntities()) {
            if (new ChunkPos(be.m_58899_()).equals(chunk.m_7697_())) copyBlockEntity(server, be.m_58899_());
        }
    }

    private void copyBlockEntity(Level server, BlockPos pos) {
        BlockEntity from = server.blockEntities.get(pos.m_121878_());
        if (from == null) return;
        BlockEntity to = m_7702_(pos);
        if (to != null) to.handleUpdateTag(from.m_5995_());
    }

    // ---- heights, sky and light

    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Minecraft does not load a chunk to answer this. It gives the lowest build height for a
        // chunk that is not loaded, and sea level plus one outside the world's horizontal bounds.
        // This stub makes the chunk on demand and scans it from the top.
        LevelChunk chunk = m_6325_(x >> 4, z >> 4);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int index = chunk.sectionCount() - 1; index >= 0; index--) {
            LevelChunkSection section = chunk.m_183278_(index);
            if (section.m_188008_()) continue;
            int base = minY + (index << 4);
            for (int y = base + 15; y >= base; y--) {
                if (type.blocks(section.m_62982_(x, y, z), this, pos.m_122178_(x, y, z))) return y + 1;
            }
        }
        return minY;
    }

    /** Sky light is full unless a block above keeps it out: an opaque block, leaves or fluid. */
    public boolean m_45527_(BlockPos pos) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = Math.max(pos.m_123342_(), minY); y < m_151558_(); y++) {
            at.m_122178_(pos.m_123341_(), y, pos.m_123343_());
            BlockState state = m_8055_(at);
            if (!state.m_60795_() && (state.m_60804_(this, at) || state.m_60734_() instanceof LeavesBlock
                    || !state.m_60819_().m_76178_())) {
                return false;
            }
        }
        return true;
    }

    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Minecraft's sky light spreads sideways, losing one per step, and is dimmed by blocks
        // such as leaves, so a covered cell can have any level from 0 to 15. Here it is only 15 or
        // 0.
        return layer == LightLayer.SKY ? (m_45527_(pos) ? 15 : 0) : blockLight(pos);
    }

    /**
     * Light from the emitting blocks within 15 steps: emission less one per step, spreading
     * through loaded blocks that are not opaque.
     */
    private int blockLight(BlockPos origin) {
        Long2IntOpenHashMap seen = new Long2IntOpenHashMap();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.put(origin.m_121878_(), 0);
        queue.add(origin.m_7949_());
        int best = 0;
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int steps = seen.get(pos.m_121878_());
            if (best >= 15 - steps) break;
            BlockState state = m_8055_(pos);
            best = Math.max(best, state.getLightEmission(this, pos) - steps);
            if (steps > 0 && state.m_60804_(this, pos)) continue;
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.m_121945_(dir);
                if (!m_46749_(next) || seen.containsKey(next.m_121878_())) continue;
                seen.put(next.m_121878_(), steps + 1);
                queue.add(next);
            }
        }
        return best;
    }

    // ---- entities

    public boolean m_7967_(Entity entity) {
        // Minecraft's server level refuses an entity whose UUID is already present, and Forge's
        // EntityJoinLevelEvent can cancel the add. This stub only checks for the same object
        // already in the list.
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** The entities in this level that are not removed. */
    public List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The closest player (spectators left out) within distance of the entity; any distance if negative. */
    @Nullable
    public Player m_45930_(Entity near, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : m_6907_()) {
            if (player.m_5833_()) continue;
            double sq = player.m_20280_(near);
            if (sq < bestSq) {
                best = player;
                bestSq = sq;
            }
        }
        return best;
    }

    // ---- sounds, particles and level events: heard and seen on clients only

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_5898_(@Nullable Player player, int type, BlockPos pos, int data) {
    }
}
