package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryDamage;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.unknown.Gaze;
import com.quanevio.mulberry_county.world.WorldUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers for story scenes: finding a front door, deciding a door is "open", running a
 * jumpscare, hurting a survivor, and a few spatial readbacks.
 *
 * <p>(共用的工具方法：找门、判门开与关、放惊吓、造成伤害、空间读取。)
 */
public final class Scenes {
  private Scenes() {}

  /** A likely front door: the house's main door near {@code near}, else the nearest door (入口门：优先用主门，若没有则回退到最近的门). */
  @Nullable
  public static House.DoorInfo frontDoor(House home, BlockPos near) {
    // Still null when the house has neither a main door nor any nearest door.
    House.DoorInfo door = home.mainDoor(near);
    return door != null ? door : home.nearestDoor(near);
  }

  /**
   * True if the block at {@code door} is a door that is currently open. (门是否开着)
   */
  public static boolean isOpen(ServerLevel level, BlockPos door) {
    BlockState state = level.m_8055_(door);
    // Any block that is not a door gives false instead of failing on the open check.
    return state.m_60734_() instanceof DoorBlock block && block.m_52815_(state);
  }

  /**
   * Jumpscare the survivor with {@code face}: plays the shriek + closet burst, sends the jumpscare
   * client state for {@code settleTicks}, and keeps the county state from clearing before then.
   * (惊吓)
   */
  public static void jumpscare(StorySession session, ServerPlayer player, Apparition face,
      int settleTicks) {
    StoryAudio.at(player, StorySound.UNKNOWN_SHRIEK, player.m_146892_(), 1f, 0.85f);
    StoryAudio.at(player, StorySound.CLOSET_BURST, player.m_146892_(), 1f, 0.8f);
    session.sendStateTo(
        player, new S2CClientStatePacket(ClientMode.JUMPSCARE, settleTicks, face, true, true));
    // Max so an earlier, longer pending clear isn't cut short: pending 40 with settleTicks 20
    // stays 40.
    session.county.clearStateIn = Math.max(session.county.clearStateIn, settleTicks);
  }

  /** Mauls the player with the unknown's damage, leaving {@code leaveHealth} (造成伤害). */
  public static void hurt(ServerPlayer player, float leaveHealth) {
    StoryDamage.maul(player, ModKeys.UNKNOWN_DAMAGE, leaveHealth);
  }

  /** Living, in-overworld, non-spectator group members
   *  (仍存活、在主世界且不是旁观者的队员). */
  public static List<ServerPlayer> here(ServerPlayer lead) {
    List<ServerPlayer> out = new ArrayList<>();
    for (ServerPlayer m : StoryGroups.members(lead)) {
      // All three conditions must hold; every helper below works only on this filtered list.
      if (m.m_6084_() && WorldUtil.inOverworld(m) && !m.m_5833_()) out.add(m);
    }
    return out;
  }

  /** Is anyone present looking at {@code at}? (是否有人盯着它看) */
  public static boolean anyoneLooking(ServerPlayer lead, Vec3 at, double radius) {
    // An empty group means nobody is looking, so this gives false.
    for (ServerPlayer m : here(lead)) {
      if (Gaze.isLookingAt(m, at, radius)) return true;
    }
    return false;
  }

  /** The present group member closest to {@code at} (离它最近的人). */
  @Nullable
  public static ServerPlayer nearest(ServerPlayer lead, Vec3 at) {
    ServerPlayer best = null;
    // Starting at MAX_VALUE lets the first member always win. The strict < keeps the earlier
    // member on a tie, and null comes back when nobody is present.
    double bestD = Double.MAX_VALUE;
    for (ServerPlayer m : here(lead)) {
      double d = m.m_20182_().m_82557_(at);
      if (d < bestD) {
        bestD = d;
        best = m;
      }
    }
    return best;
  }

  /** A ground point {@code distance} blocks from {@code from} along {@code dir},
   *  searched near {@code from}'s height. Null if no ground is found (落点：走一段, 高度跟着{@code from}) */
  @Nullable
  public static Vec3 ground(ServerLevel level, Vec3 from, Vec3 dir, double distance) {
    // dir is normalised first, so its length doesn't matter: from (0,64,0), dir (3,0,4) and
    // distance 10 give x=6, z=8.
    Vec3 at = from.m_82549_(dir.m_82541_().m_82490_(distance));
    // The search starts two blocks above from's height. NaN means no ground was found.
    double y = WorldUtil.groundY(level, at.f_82479_, at.f_82481_, from.f_82480_ + 2, 2);
    return Double.isNaN(y) ? null : new Vec3(at.f_82479_, y, at.f_82481_);
  }

  /** Horizontal vector of the door's outward direction (门外方向的水平向量)*/
  public static Vec3 outward(House.DoorInfo door) {
    Direction d = door.outward();
    // y is 0, so only the door's horizontal facing carries over.
    return new Vec3(d.m_122429_(), 0, d.m_122431_());
  }
}
