package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CWorldInfoPacket;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.ScareFrequency;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player story settings, on top of the world's shared {@link GameSettings}.
 *
 * <p>Two groups of knobs, handled differently:
 * <ul>
 *   <li><b>Game settings</b> (scare frequency) are WORLD-wide, stored in {@link GameSettings}.
 *       Only operators or the singleplayer owner may change them.</li>
 *   <li><b>Accessibility</b> (reduce flashing) is per-PLAYER; the server just tracks who has it
 *       on. Tracked here, not saved.</li>
 * </ul>
 */
public final class PlayerSettings {
  /**
   * Holds only players who have reduce flashing on. It lives in memory only, so it starts empty
   * after clear() or a restart.
   */
  private static final Set<UUID> REDUCED = new HashSet<>();

  private PlayerSettings() {}

  /** Applies a player's settings; a negative frequency leaves the world's frequency alone. */
  public static void onSettings(ServerPlayer player, boolean reduceFlashing, int frequencyOrdinal) {
    // The flag is applied before the permission check, so every player's own accessibility choice
    // is kept even when their frequency change is refused.
    if (reduceFlashing) REDUCED.add(player.m_20148_());
    else REDUCED.remove(player.m_20148_());
    // A refused frequency change is dropped silently rather than reported back to the player.
    if (frequencyOrdinal >= 0 && canChange(player)) {
      GameSettings s = GameSettings.get(player.f_8924_);
      ScareFrequency f = ScareFrequency.byOrdinal(frequencyOrdinal);
      // When the value is unchanged, skip the dirty mark and the broadcast.
      if (s.frequency != f) {
        s.frequency = f;
        s.m_77762_(); // 将变更后的 GameSettings 标记为脏数据（以便保存到世界数据中）
        // Frequency is world-wide, so every online player is resent the new value.
        sendAll(player.f_8924_);
      }
    }
  }

  /** May this player change the world's game settings? 能否修改游戏设置 */
  public static boolean canChange(ServerPlayer player) {
    return player.m_20310_(2) // OP 权限
        || player.f_8924_.m_7779_(player.m_36316_()); // 是服务器所有者
  }

  public static boolean reducedFlashing(ServerPlayer player) {
    return REDUCED.contains(player.m_20148_());
  }

  /**
   * True if ANY of the given players has reduce-flashing on. (只要有一人开启就返回 true。)
   */
  public static boolean anyReduced(Collection<ServerPlayer> players) {
    // Stops at the first match; an empty collection gives false.
    for (ServerPlayer p : players) if (REDUCED.contains(p.m_20148_())) return true;
    return false;
  }

  /** Send the world's settings + this player's permission to change them. */
  public static void sendWorldInfo(ServerPlayer player) {
    GameSettings s = GameSettings.get(player.f_8924_);
    // canChange is worked out per recipient, so each player gets their own permission flag.
    ModNetwork.sendOnly(
        player, new S2CWorldInfoPacket(s.mode, s.difficulty, s.frequency, canChange(player)));
  }

  public static void sendAll(MinecraftServer server) {
    for (ServerPlayer p : server.m_6846_().m_11314_()) sendWorldInfo(p);
  }

  public static void forget(UUID player) {
    REDUCED.remove(player);
  }

  public static void clear() {
    REDUCED.clear();
  }
}
