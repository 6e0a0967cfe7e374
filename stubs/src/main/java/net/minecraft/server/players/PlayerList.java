// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.players;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The players logged in to the server, in the order they joined: logging in (read back from the
 * world folder's playerdata, or placed at the world spawn), logging out (saved), respawning.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Fixed at 10 here; in Minecraft the view distance comes from the server's settings and can
     * change while it runs.
     */
    private int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    public int m_11312_() {
        return viewDistance;
    }

    /**
     * placeNewPlayer: reads the player back (or puts a new one at the world spawn), opens its
     * connection, adds it to its level and the list, runs clientJoin (the local client half), then
     * posts PlayerLoggedInEvent.
     */
    public void placeNewPlayer(ServerPlayer player, Runnable clientJoin) {
        CompoundTag saved = StandInGame.read(file(player.m_20148_()));
        ServerLevel level = server.m_129783_();
        if (saved != null) {
            ServerLevel there = server.m_129880_(dimension(saved.m_128461_("Dimension")));
            if (there != null) level = there;
            player.setLevel(level);
            player.m_7678_(saved.m_128459_("X"), saved.m_128459_("Y"), saved.m_128459_("Z"),
                    saved.m_128457_("Yaw"), saved.m_128457_("Pitch"));
            player.m_143403_(GameType.values()[saved.m_128451_("GameMode")]);
            if (saved.m_128441_("Health")) player.m_21153_(saved.m_128457_("Health"));
            if (saved.m_128441_("Spawn")) {
                player.m_9158_(dimension(saved.m_128461_("SpawnDimension")), NbtUtils.m_129239_(saved.m_128469_("Spawn")),
                        saved.m_128457_("SpawnAngle"), saved.m_128471_("SpawnForced"), false);
            }
            Inventory inventory = player.m_150109_();
            for (Tag t : saved.m_128437_("Inventory", Tag.TAG_COMPOUND)) {
                CompoundTag slot = (CompoundTag) t;
                ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(slot.m_128461_("id"))),
                        slot.m_128451_("Count"));
                if (slot.m_128441_("tag")) stack.m_41751_(slot.m_128469_("tag"));
                inventory.m_6836_(slot.m_128451_("Slot"), stack);
            }
            inventory.f_35977_ = saved.m_128451_("SelectedItemSlot");
        } else {
            player.setLevel(level);
            BlockPos spawn = level.m_220360_();
            player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, level.m_220361_(), 0.0F);
            player.m_143403_(GameType.SURVIVAL);
        }
        new ServerGamePacketListenerImpl(player);
        level.loadAround(player.m_20183_(), ServerLevel.PLAYER_CHUNKS);
        level.m_7967_(player);
        players.add(player);
        clientJoin.run();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove: PlayerLoggedOutEvent, then the player is saved and leaves its level and the list. */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.m_284548_().removeEntity(player);
        players.remove(player);
        player.f_8906_ = null;
    }

    /**
     * respawn after death: beside the respawn point's bed if it still stands (at the point itself if
     * it was forced), else at the world spawn; health comes back and PlayerRespawnEvent is posted.
     */
    public void respawn(ServerPlayer player) {
        ServerLevel level = server.m_129783_();
        BlockPos spawn = level.m_220360_();
        double x = spawn.m_123341_() + 0.5, y = spawn.m_123342_(), z = spawn.m_123343_() + 0.5;
        float yRot = level.m_220361_();
        BlockPos bed = player.m_8961_();
        if (bed != null) {
            ServerLevel there = server.m_129880_(player.m_8963_());
            BlockState state = there == null ? null : there.m_8055_(bed);
            Optional<Vec3> at = Optional.empty();
            if (state != null && state.m_60734_() instanceof BedBlock) {
                at = BedBlock.m_260958_(EntityType.f_20532_, there, bed, state.m_61143_(BedBlock.f_54117_), player.respawnAngle());
            } else if (state != null && player.respawnForced()) {
                at = Optional.of(Vec3.m_82539_(bed));
            }
            if (at.isPresent()) {
                level = there;
                x = at.get().f_82479_;
                y = at.get().f_82480_;
                z = at.get().f_82481_;
                yRot = player.respawnAngle();
            } else {
                player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
                player.m_213846_(Component.m_237115_("block.minecraft.spawn.not_valid"));
            }
        }
        // The same player object is revived and moved here; Minecraft's respawn instead builds a
        // new ServerPlayer, copies the old one's data into it and returns it.
        player.revive();
        player.m_8999_(level, x, y, z, yRot, 0.0F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** Writes every player's data into the world folder. */
    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    private void save(ServerPlayer player) {
        // Only position, rotation, game mode, health, respawn point and inventory are written
        // here; Minecraft saves the player's whole entity data, so experience, effects and the
        // ender chest also survive there.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        tag.m_128347_("X", player.m_20185_());
        tag.m_128347_("Y", player.m_20186_());
        tag.m_128347_("Z", player.m_20189_());
        tag.m_128350_("Yaw", player.m_146908_());
        tag.m_128350_("Pitch", player.m_146909_());
        tag.m_128405_("GameMode", player.f_8941_.m_9290_().ordinal());
        tag.m_128350_("Health", player.m_21223_());
        if (player.m_8961_() != null) {
            tag.m_128365_("Spawn", NbtUtils.m_129224_(player.m_8961_()));
            tag.m_128359_("SpawnDimension", player.m_8963_().m_135782_().toString());
            tag.m_128350_("SpawnAngle", player.respawnAngle());
            tag.m_128379_("SpawnForced", player.respawnForced());
        }
        ListTag items = new ListTag();
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            ResourceLocation id = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id == null) continue;
            CompoundTag slot = new CompoundTag();
            slot.m_128405_("Slot", i);
            slot.m_128359_("id", id.toString());
            slot.m_128405_("Count", stack.m_41613_());
            if (stack.m_41783_() != null) slot.m_128365_("tag", stack.m_41783_().m_6426_());
            items.add(slot);
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        StandInGame.write(tag, file(player.m_20148_()));
    }

    private Path file(UUID id) {
        return server.worldDir().resolve("playerdata").resolve(id + ".dat");
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }
}
