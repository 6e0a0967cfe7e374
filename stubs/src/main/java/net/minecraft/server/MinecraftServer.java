// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.RegistryManager;

/** The server of one world folder: its levels by dimension, players, game rules and tick count. */
public class MinecraftServer {
    private final Path worldDir;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    /**
     * Rules start at defaults here; Minecraft reads them from the world's saved data.
     */
    private final GameRules gameRules = new GameRules();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    @Nullable
    private UUID singleplayerOwner;

    public MinecraftServer(Path worldDir, boolean dedicated) {
        this.worldDir = worldDir;
        this.dedicated = dedicated;
    }

    public Path worldDir() {
        return worldDir;
    }

    public RegistryAccess m_206579_() {
        // All servers share one registry access here; Minecraft gives each server its own.
        return RegistryManager.ACCESS;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public boolean m_6982_() {
        return dedicated;
    }

    public void setSingleplayerOwner(@Nullable UUID owner) {
        this.singleplayerOwner = owner;
    }

    public boolean m_7779_(GameProfile profile) {
        return !dedicated && singleplayerOwner != null && singleplayerOwner.equals(profile.getId());
    }

    /**
     * One server tick: ServerTickEvent START, every level's tick, each player's tick (PlayerTickEvent
     * START and END around it), ServerTickEvent END; players who died then respawn (as when the client
     * presses Respawn).
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer player : java.util.List.copyOf(playerList.m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        for (ServerPlayer player : java.util.List.copyOf(playerList.m_11314_())) {
            if (player.died()) playerList.respawn(player);
        }
    }
}
