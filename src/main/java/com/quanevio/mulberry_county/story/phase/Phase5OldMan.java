package com.quanevio.mulberry_county.story.phase;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.Phase5Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryDamage;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.encounter.EndingSequence;
import com.quanevio.mulberry_county.story.encounter.FinalArea;
import com.quanevio.mulberry_county.story.encounter.OldManEncounter;
import com.quanevio.mulberry_county.story.encounter.OutsideHouse;
import com.quanevio.mulberry_county.story.encounter.RunSequence;
import com.quanevio.mulberry_county.story.encounter.WindowEvent;
import com.quanevio.mulberry_county.story.house.FarmHouse;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.house.HouseScanner;
import com.quanevio.mulberry_county.story.v1.StrandedScript;
import com.quanevio.mulberry_county.story.v1.V1;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

/**
 * Phase 5: the night trigger, the outside-house and in-house old man encounters, the guest,
 * window and run stages, and the entry into the ending.
 */
public final class Phase5OldMan {

  /** A candidate enclosure below this size does not count as a home. */
  public static final int MIN_HOME_CELLS = 4;

  private Phase5OldMan() {
  }

  /** A player's home: the enclosure and the bed it is anchored on. */
  public record Home(House house, BlockPos bed) {
  }

  /** Entry: enters PHASE_5 with the night trigger armed. */
  public static void begin(ServerPlayer player, PlayerStory story) {
    // The stage is passed as its ordinal, so the stored value depends on the declaration order of
    // Phase5Stage.
    story.setPhase(StoryPhase.PHASE_5, Phase5Stage.ARMED.ordinal());
    StorySession.flush(player);
  }

  /** The per-tick phase loop; ticks only the current sub-stage. */
  public static void tick(ServerPlayer player, PlayerStory story, StorySession session) {
    switch (story.phase5Stage()) {
      case ARMED -> {
        // Checked once a second: awake in the overworld, idle, during the old man's hours.
        if (session.ticksOnline % 20 == 0 && WorldUtil.inOverworld(player) && !player.m_5803_()
            && session.isIdle() && oldManHours(player, story)
            && !session.county.holdsOldMan(player, story)) {
          trigger(player, story, session);
        }
      }
      case OUTSIDE_HOUSE -> tickOutsideHouse(player, story, session);
      case OLD_MAN -> {
        // The stage is kept in the story but the handler lives only in the session, so a stage
        // without a handler can occur. Re-arming avoids leaving the player stuck in it.
        if (session.oldMan == null) {
          // Encounter handler missing: re-arm.
          story.setStage(Phase5Stage.ARMED);
          story.markDirty();
          session.sendState(player, S2CClientStatePacket.NONE);
        } else if (!session.oldMan.tick(player, story, session)) {
          session.oldMan = null;
        }
      }
      case GUEST -> tickGuest(player, story, session);
      case WINDOW_PENDING -> tickWindowPending(player, story, session);
      case WINDOW_EVENT -> tickWindowEvent(player, story, session);
      case RUN -> tickRun(player, story, session);
      case FINAL_AREA -> FinalArea.tick(player, story, session);
      case ENDING -> {
        if (session.ending == null) {
          // No ending handler to resume: end the chapter and kill the player.
          session.complete(player, story);
          session.sendState(player, S2CClientStatePacket.NONE);
          StoryDamage.kill(player, ModKeys.UNKNOWN_DAMAGE);
        } else {
          session.ending.tick(player, story, session);
        }
      }
      default -> {
      }
    }
  }

  // region — the trigger

  /** The old man's hours: unknown hours, and no earlier than the stored earliest day time. */
  public static boolean oldManHours(ServerPlayer player, PlayerStory story) {
    long dayTime = player.f_8924_.m_129783_().m_46468_();
    return StoryTime.isUnknownHours(dayTime) && dayTime >= story.oldManNotBefore;
  }

  /** Where the player lives: the scanned farm house at the farm bed, else the shelter at the stored
   * home anchor, else the enclosure around their overworld respawn bed. */
  @Nullable
  public static Home home(ServerPlayer player) {
    ServerLevel overworld = player.f_8924_.m_129783_();
    Farm farm = CountyWorld.farm(player.f_8924_);
    if (farm != null) {
      House house = FarmHouse.scan(overworld, farm);
      // A farm takes precedence: if its house scan is invalid, there is no home, and the anchor
      // and respawn bed are never tried.
      return house.isValid() ? new Home(house, farm.bed()) : null;
    }
    BlockPos anchor = StoryManager.story(player).homeAnchor;
    if (anchor != null) {
      // A known shelter is preferred over the respawn bed.
      House house = HouseScanner.scanLoading(overworld, anchor);
      if (house.isValid() && house.size() >= MIN_HOME_CELLS) {
        BlockPos bed = house.findBed(overworld);
        // If no bed is found in the shelter, the anchor itself stands in as the bed position.
        return new Home(house, bed != null ? footOf(overworld.m_8055_(bed), bed) : anchor);
      }
    }
    return bedHome(player, overworld);
  }

  /** The respawn-bed part of {@link #home}: a valid enclosure at least {@link #MIN_HOME_CELLS} cells
   * large around an overworld bed is a home. */
  @Nullable
  private static Home bedHome(ServerPlayer player, ServerLevel overworld) {
    BlockPos bed = player.m_8961_();
    // Only a respawn point in the overworld counts.
    if (bed == null || player.m_8963_() != Level.f_46428_) return null;
    // Load the bed's chunk if needed.
    if (!overworld.m_7232_(bed.m_123341_() >> 4, bed.m_123343_() >> 4)) {
      // Shifting by 4 turns a block coordinate into a chunk coordinate and floors negative values,
      // so x = 31 gives chunk 1 and x = -17 gives chunk -2.
      overworld.m_6325_(bed.m_123341_() >> 4, bed.m_123343_() >> 4);
    }
    BlockState state = overworld.m_8055_(bed);
    if (!(state.m_60734_() instanceof BedBlock)) return null;
    // The house anchors on the bed's foot.
    BlockPos foot = footOf(state, bed);
    House house = HouseScanner.scanLoading(overworld, foot);
    if (!house.isValid() || house.size() < MIN_HOME_CELLS) return null;
    return new Home(house, foot);
  }

  /** A bed's foot block from any of its parts: a head steps to its facing's tail, anything else is
   * already a foot. */
  private static BlockPos footOf(BlockState bed, BlockPos pos) {
    if (!(bed.m_60734_() instanceof BedBlock)) return pos.m_7949_();
    return bed.m_61143_(BedBlock.f_49440_) == BedPart.HEAD
        ? pos.m_121945_(BedBlock.m_49557_(bed)).m_7949_()
        : pos.m_7949_();
  }

  /** Starts the encounter if there is a home: in the house if any group member is inside it,
   * otherwise the outside-house stage at the home. Returns whether it fired. */
  public static boolean trigger(ServerPlayer player, PlayerStory story, StorySession session) {
    Home home = home(player);
    if (home == null) return false;
    // Set on every successful trigger. findHouse later uses it to find the house within 32 blocks
    // of this bed.
    story.houseAnchor = home.bed();
    // The in-house encounter starts if any group member in the overworld is inside, even when this
    // player is not.
    boolean anyInside = StoryGroups.members(player).stream().anyMatch(m ->
        WorldUtil.inOverworld(m) && home.house().isInside(m.m_20183_()));
    if (anyInside) {
      startOldMan(player, story, session, home.house(), home.bed());
    } else {
      story.setStage(Phase5Stage.OUTSIDE_HOUSE);
      session.outside = OutsideHouse.start(player, story, session, home.house(), home.bed());
      StorySession.flush(player);
    }
    return true;
  }

  private static void startOldMan(ServerPlayer player, PlayerStory story, StorySession session,
      House house, BlockPos bed) {
    // A zero deadline means there is no outside stage to resume. tickOutsideHouse ends the stage
    // when it finds the deadline at 0.
    story.outsideHouseDeadline = 0;
    story.setStage(Phase5Stage.OLD_MAN);
    session.oldMan = OldManEncounter.start(player, session, house, bed);
    StorySession.flush(player);
  }

  /** Ticks the outside-house stage, resuming its handler if it is missing. */
  private static void tickOutsideHouse(ServerPlayer player, PlayerStory story, StorySession session) {
    if (session.outside == null) {
      // Resume only while the deadline is set and a home can be found.
      Home home = WorldUtil.inOverworld(player) && story.outsideHouseDeadline > 0
          ? home(player) : null;
      if (home == null) {
        endOutsideHouse(player, story, session);
        return;
      }
      session.outside = OutsideHouse.resume(player, story, session, home.house(), home.bed());
    }
    switch (session.outside.tick(player, story, session)) {
      case HOME -> {
        // The handler is captured before the field is cleared so that its house and bed can still
        // be passed on.
        OutsideHouse event = session.outside;
        session.outside = null;
        startOldMan(player, story, session, event.house(), event.bed());
      }
      case TIME_UP -> {
        // Time up: re-arm for the next night and kill living members still outside the house.
        House house = session.outside.house();
        endOutsideHouse(player, story, session);
        // Counted from the current day time, so the trigger waits for the following night and not
        // the rest of this one.
        story.oldManNotBefore = StoryTime.nextNightStart(
            player.f_8924_.m_129783_().m_46468_());
        StorySession.flush(player);
        for (ServerPlayer m : StoryGroups.members(player)) {
          if (m.m_6084_() && WorldUtil.inOverworld(m)
              && !house.isInside(m.m_20183_())) {
            StoryDamage.kill(m, ModKeys.OLD_MAN_DAMAGE);
          }
        }
      }
      case ABORTED -> endOutsideHouse(player, story, session);
      default -> {
      }
    }
  }

  /** Drops the outside-house stage and re-arms the night trigger. */
  private static void endOutsideHouse(ServerPlayer player, PlayerStory story, StorySession session) {
    session.outside = null;
    story.outsideHouseDeadline = 0;
    story.setStage(Phase5Stage.ARMED);
    story.markDirty();
    session.sendState(player, S2CClientStatePacket.NONE);
  }
  // endregion

  // region — the bed blocker

  /** Sleep attempts during phase 5: while armed, a bed may fire the trigger and is then refused;
   * during the active stages sleep is always refused. */
  public static void onSleepAttempt(ServerPlayer player, PlayerStory story, StorySession session,
      PlayerSleepInBedEvent event, BlockPos bed) {
    switch (story.phase5Stage()) {
      case ARMED -> {
        // Unlike the per-tick check, a bed does not require unknown hours. Any time no earlier
        // than oldManNotBefore can fire the encounter.
        if (WorldUtil.inOverworld(player) && session.isIdle()
            && player.f_8924_.m_129783_().m_46468_() >= story.oldManNotBefore
            && !session.county.holdsOldMan(player, story)) {
          // Store this bed as the respawn point.
          player.m_9158_(player.m_9236_().m_46472_(), bed,
              player.m_146908_(), false, false);
          session.county.rememberHome(player, story, bed);
          // Refuse sleep only once the encounter actually fired.
          if (trigger(player, story, session)) {
            StorySession.blockSleep(player, event, bed, "story.mulberry_county.dont_wanna_sleep");
          }
        } else {
          // The event is left untouched here, so sleep is not refused.
          return;
        }
      }
      // GUEST, FINAL_AREA and ENDING are not listed, so they fall through to default and sleep is
      // not refused there.
      case OUTSIDE_HOUSE, OLD_MAN, WINDOW_PENDING, WINDOW_EVENT, RUN -> StorySession.blockSleep(
          player, event, bed, "story.mulberry_county.dont_wanna_sleep");
      default -> {
      }
    }
  }
  // endregion

  // region — GUEST

  /** The old man stays as a guest until the stored day time, then leaves and the window stage waits
   * for the next night. Respawns him at the stored position while he is missing. */
  private static void tickGuest(ServerPlayer player, PlayerStory story, StorySession session) {
    ServerLevel overworld = player.f_8924_.m_129783_();
    long dayTime = overworld.m_46468_();
    // The deadline is checked first, so a guest whose time has run out is never respawned.
    if (dayTime >= story.guestUntilDayTime) {
      StoryEntities.release(session.guest);
      session.guest = null;
      story.windowNotBefore = StoryTime.nextNightStart(dayTime);
      story.setStage(Phase5Stage.WINDOW_PENDING);
      StorySession.flush(player);
      return;
    }
    if (session.guest == null && story.guestPos != null && WorldUtil.inOverworld(player)
        && overworld.m_46749_(story.guestPos)) {
      Vec3 pos = Vec3.m_82539_(story.guestPos);
      // Settle on the ground below the stored position, if one is found.
      double ground = WorldUtil.groundY(overworld, pos.f_82479_, pos.f_82481_, pos.f_82480_, 2);
      session.guest = Motion.spawnOldMan(overworld,
          new Vec3(pos.f_82479_, Double.isNaN(ground) ? pos.f_82480_ : ground, pos.f_82481_),
          Apparition.OLD_MAN_DOOR_IDLE, ApparitionAnim.FADE_IN, player);
    }
  }
  // endregion

  // region — WINDOW

  /** Every two seconds: awake in the overworld, outside a manual encounter, during unknown hours no
   * earlier than the stored day time, starts the window event in the house the player is in. */
  private static void tickWindowPending(ServerPlayer player, PlayerStory story, StorySession session) {
    // At 20 ticks a second this check runs once every two seconds.
    if (session.ticksOnline % 40 != 0 || !WorldUtil.inOverworld(player)
        || player.m_5803_() || session.manual.isEncounterActive()) return;
    long dayTime = player.f_8924_.m_129783_().m_46468_();
    if (dayTime < story.windowNotBefore || !StoryTime.isUnknownHours(dayTime)) return;
    House house = findHouse(player, story);
    if (house == null) return;
    session.window = WindowEvent.start(player, story, session, house, null);
    // start may return null. The stage then stays WINDOW_PENDING and the check retries two seconds
    // later.
    if (session.window != null) {
      story.setStage(Phase5Stage.WINDOW_EVENT);
      story.markDirty();
    }
  }

  /** The house the player stands in: the county home, else the house at the stored anchor within
   * 32 blocks, else a large enough roofed house at the player's feet. */
  @Nullable
  public static House findHouse(ServerPlayer player, PlayerStory story) {
    ServerLevel level = player.m_284548_();
    BlockPos feet = player.m_20183_();
    if (WorldUtil.inOverworld(player)) {
      House home = StoryManager.session(player).county.home(player);
      if (home != null && home.isInside(feet)) return home;
    }
    if (story.houseAnchor != null && story.houseAnchor.m_123314_(feet, 32)) {
      House house = HouseScanner.scan(level, story.houseAnchor);
      if (house.isValid() && house.isInside(feet)) return house;
    }
    // Otherwise only a roofed spot at the feet can be a house.
    if (!WorldUtil.isRoofed(level, feet.m_7494_())) return null;
    House house = HouseScanner.scan(level, feet);
    return house.isValid() && house.size() >= MIN_HOME_CELLS && house.isInside(feet) ? house : null;
  }

  private static void tickWindowEvent(ServerPlayer player, PlayerStory story, StorySession session) {
    if (session.window == null) {
      // Window handler missing: go back to waiting.
      story.setStage(Phase5Stage.WINDOW_PENDING);
      story.markDirty();
      return;
    }
    WindowEvent.Result result = session.window.tick(player, story, session);
    // Any other result keeps the window event running on the next tick.
    if (result == WindowEvent.Result.TRIGGERED) {
      WindowEvent event = session.window;
      session.window = null;
      // The handler is captured before clearing so that its house and trigger window can seed the
      // run.
      session.run = RunSequence.start(player, session, event.house(), event.triggerWindow());
      story.setStage(Phase5Stage.RUN);
      StorySession.flush(player);
    } else if (result == WindowEvent.Result.ABORTED) {
      session.window = null;
      // Retry the next night.
      story.windowNotBefore = StoryTime.nextNightStart(player.f_8924_.m_129783_().m_46468_());
      story.setStage(Phase5Stage.WINDOW_PENDING);
      story.markDirty();
    }
  }

  /** Ticks the run: escaping completes the chapter, failing (or a missing handler) enters the final
   * area. */
  private static void tickRun(ServerPlayer player, PlayerStory story, StorySession session) {
    {
      // A missing run handler is treated like a failed run.
      if (session.run == null) {
        FinalArea.enter(player, story, session);
        return;
      }
    }
    RunSequence.Result result = session.run.tick(player, session);
    if (result == RunSequence.Result.ESCAPED) {
      session.run = null;
      RunSequence.clearEffects(player);
      session.sendState(player, S2CClientStatePacket.NONE);
      if (StrandedScript.enabled(player.f_8924_)) V1.setFlag(story, "lastNight", true);
      // Effects are cleared and the client state reset before the chapter completes.
      session.complete(player, story);
    } else if (result == RunSequence.Result.FAILED) {
      session.run = null;
      FinalArea.enter(player, story, session);
    }
  }
  // endregion

  // region — ending entry

  /** Starts the ending once the final-area book is closed by a living player in the flat. */
  public static void onFinalBookClosed(ServerPlayer player, PlayerStory story, StorySession session) {
    // Requiring session.ending to be null means repeated book closes cannot start a second ending.
    if (story.isPhase5(Phase5Stage.FINAL_AREA) && session.ending == null
        && player.m_9236_().m_46472_() == ModKeys.THE_FLAT && player.m_6084_()) {
      session.ending = EndingSequence.start(player, story, session);
      story.setStage(Phase5Stage.ENDING);
      StorySession.flush(player);
    }
  }
  // endregion
}
