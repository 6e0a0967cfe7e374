// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

/** A player on the server: its server, connection, game mode, respawn point, sleep, death and advancements. */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection; null until the player has logged in */
    public ServerGamePacketListenerImpl f_8906_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    private final PlayerAdvancements advancements;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    @Nullable private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    /** Operator permission level, 0 to 4. */
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0f, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements();
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }
    public PlayerAdvancements m_8960_() { return advancements; }

    // ---- game mode
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    /** setGameMode */
    public boolean m_143403_(GameType mode) { return f_8941_.m_143473_(mode); }

    // ---- permissions
    @Override public boolean m_20310_(int level) { return permissionLevel >= level; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    public int permissionLevel() { return permissionLevel; }

    // ---- respawn point
    @Nullable public BlockPos m_8961_() { return respawnPosition; }
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public float respawnAngle() { return respawnAngle; }
    public boolean respawnForced() { return respawnForced; }
    /** setRespawnPosition: a null position clears it back to the overworld spawn. */
    public void m_9158_(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
                        boolean sendMessage) {
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.f_46428_;
            respawnAngle = 0.0f;
            respawnForced = false;
            return;
        }
        if (sendMessage && !pos.equals(respawnPosition)) {
            m_213846_(Component.m_237115_("block.minecraft.set_spawn"));
        }
        respawnPosition = pos;
        respawnDimension = dimension;
        respawnAngle = angle;
        respawnForced = forced;
    }

    /**
     * teleportTo: to a point in a level. Into another level it leaves the old level's entity list for
     * the new one's, tells the client (changedLevel) and posts PlayerChangedDimensionEvent.
     */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        boolean changed = level != m_9236_();
        if (changed) {
            m_5796_();
            m_9236_().removeEntity(this);
            setLevel(level);
            level.m_7967_(this);
        }
        if (f_8906_ != null) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
        if (changed) {
            if (f_8906_ != null) f_8906_.changedLevel();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
    }

    /**
     * startSleepInBed: PlayerSleepInBedEvent first (a problem a listener sets refuses the sleep); by
     * day the sleep is refused; otherwise the bed becomes the respawn point and the player lies down.
     * Gives the problem, or null when the player sleeps.
     */
    @Nullable
    public BedSleepingProblem startSleepInBed(BlockPos bed) {
        PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(this, bed);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResultStatus() != null) return event.getResultStatus();
        // Only the time of day is checked, and by day the respawn point is left unchanged; the
        // game also refuses beds that are too far away, obstructed, near monsters or where beds
        // don't work, and it sets the respawn point before refusing by day.
        if (m_9236_().m_46461_()) {
            m_5661_(Component.m_237115_("block.minecraft.bed.no_sleep"), true);
            return BedSleepingProblem.NOT_POSSIBLE_NOW;
        }
        m_9158_(m_9236_().m_46472_(), bed, m_146908_(), false, true);
        m_5802_(bed);
        return null;
    }

    /** die: as any living entity; a player that dies drops everything it carries where it fell. */
    @Override
    public void m_6667_(DamageSource source) {
        boolean wasDead = f_20890_;
        super.m_6667_(source);
        if (wasDead || !f_20890_) return;
        // The keepInventory game rule is not checked and the items are not scattered, unlike the
        // game's death drops.
        var inventory = m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            inventory.m_6836_(i, ItemStack.f_41583_);
            ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), stack);
            item.m_32010_(40);
            m_284548_().m_7967_(item);
        }
    }

    // ---- messages to the client
    /** sendSystemMessage */
    public void m_213846_(Component message) {
        if (f_8906_ != null) f_8906_.sendMessage(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (f_8906_ != null) f_8906_.sendMessage(message, actionBar);
    }

    /** drop: the dropped item goes into the player's level. */
    @Nullable
    @Override
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        ItemEntity item = super.m_36176_(stack, includeThrowerName);
        if (item != null) m_284548_().m_7967_(item);
        return item;
    }
}
