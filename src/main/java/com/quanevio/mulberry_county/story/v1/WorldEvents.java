/*
 * Forge handlers for players and servers. Login sends world info, starts a welcome countdown for
 * UUIDs not yet in welcomed, and forces spectator on UUIDs in fallen. The END phase of each server
 * tick counts the welcomes down and sends one when it reaches zero. A one-life death adds the
 * player to fallen; respawning then makes them a spectator and sends the GAME_OVER state. Server
 * start and stop clear the static caches.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side plumbing for 1.0.0 worlds: joining players get their world info,
 * first-time players get a chat welcome shortly after joining, fallen players
 * stay spectators across reconnects, and the per-world caches are cleared when
 * a server starts or stops.
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class WorldEvents {

    /** Ticks between a first-time login and its chat welcome. */
    public static final int WELCOME_DELAY = 60;

    /**
     * Player UUID to ticks left before the welcome. A player is only recorded as welcomed once the
     * message is actually sent.
     */
    private static final Map<UUID, Integer> WELCOME_IN = new HashMap<>();

    private WorldEvents() { }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PlayerSettings.sendWorldInfo(player);
        GameSettings settings = GameSettings.get(player.f_8924_);
        if (!settings.welcomed.contains(player.m_20148_())) {
            // Logging in again before delivery resets the countdown to WELCOME_DELAY.
            WELCOME_IN.put(player.m_20148_(), WELCOME_DELAY);
        }
        // A player who fell in a one-life run stays a spectator after reconnecting.
        if (settings.fallen.contains(player.m_20148_())
                && player.f_8941_.m_9290_() != GameType.SPECTATOR) {
            player.m_143403_(GameType.SPECTATOR);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A player who leaves before the countdown ends is not marked welcomed, so they get a
        // fresh countdown on their next login.
        WELCOME_IN.remove(event.getEntity().m_20148_());
        PlayerSettings.forget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each entry loses one per server tick.
        if (event.phase != TickEvent.Phase.END || WELCOME_IN.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Integer>> it = WELCOME_IN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            // Starting at 60, the value drops each tick; when it is 1, left becomes 0, so the
            // welcome goes out on the 60th tick after login.
            int left = entry.getValue() - 1;
            if (left > 0) {
                entry.setValue(left);
                continue;
            }
            // Removal goes through the iterator, the only way to remove from the HashMap during
            // this loop.
            it.remove();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // A player no longer online is dropped without being marked welcomed.
            if (player != null) welcome(player);
        }
    }

    /** Sends the first-time welcome and remembers that the player got it. */
    public static void welcome(ServerPlayer player) {
        player.m_213846_(welcomeMessage());
        GameSettings settings = GameSettings.get(player.f_8924_);
        // Recorded only after sending, then m_77762_ is called, as after each change to these
        // sets.
        settings.welcomed.add(player.m_20148_());
        settings.m_77762_();
    }

    public static Component welcomeMessage() {
        return Component.m_237113_("Thank you for playing the Mulberry County Mod. :D Made by ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_("ModAuthor")
                        .m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD));
    }

    /** One-life death: the player is marked as fallen for good. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // LOWEST priority plus the isCanceled check means a death cancelled by another handler
        // never marks the player fallen.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.isCanceled() || !StoryManager.isStoryPlayer(player)) return;
        if (!Rules.difficulty(player.f_8924_).oneLife) return;
        GameSettings settings = GameSettings.get(player.f_8924_);
        settings.fallen.add(player.m_20148_());
        settings.m_77762_();
    }

    /** Fallen players respawn as spectators and get the GAME OVER screen. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Returning from the End is not a death, so it is skipped.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isEndConquered()) return;
        GameSettings settings = GameSettings.get(player.f_8924_);
        if (!settings.fallen.contains(player.m_20148_())) return;
        player.m_143403_(GameType.SPECTATOR);
        int nights = Rules.night(player.f_8924_);
        // The night count goes out with GAME_OVER; the other fields are fixed at NONE and false.
        ModNetwork.sendOnly(player, new S2CClientStatePacket(
                ClientMode.GAME_OVER, nights, Apparition.NONE, false, false));
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Clearing on both start and stop keeps the static maps from carrying over between servers
        // run in the same process.
        WELCOME_IN.clear();
        PlayerSettings.clear();
        Upgrades.clear();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        WELCOME_IN.clear();
        PlayerSettings.clear();
        Upgrades.clear();
    }
}
