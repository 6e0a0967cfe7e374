// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final LevelLightEngine lightEngine = new LevelLightEngine();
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
        chunkSource.m_8481_().fill(chunk);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public RegistryAccess m_9598_() {
        return server.m_206579_();
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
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
        return new DifficultyInstance(server.difficulty());
    }

    public void m_8615_(long time) {
        this.dayTime = time;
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

    /** One game tick: the clocks go on and the block ticks that are due run. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (ScheduledTick tick : takeDueTicks()) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60734_() == tick.block()) tick.block().m_213897_(state, this, tick.pos(), random);
        }
    }

    /** Sent to every player in range (16 blocks, more for louder sounds) but the one excepted. */
    @Override
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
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
}
