/*
 * Runs the last night as a numbered stage kept in the story's counters: tick moves it forward by
 * at most one stage per call, and evacuated later sets it to 5. Stage 0 gives the warning, stage 1
 * waits for the session to go quiet and plans the boarding task, stage 2 starts a Siege, and stage
 * 3 waits for that siege to end before planning the evacuation. Siege and Ending are live events
 * that the session's event runner ticks until they return false. Siege keeps its own timers for
 * attacks, a rattling door, a window face and players left outside, and it stops at dawn. Ending
 * opens the roadblock, plays a short timed scene, then records the win, awards advancements and
 * switches every member to the credits.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.network.S2CUnlockPacket;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.county.GlassSmash;
import com.quanevio.mulberry_county.story.county.Objectives;
import com.quanevio.mulberry_county.story.county.Phone;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.GameSettings;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The last night, in stages: the evacuation warning by phone or radio, boarding
 * up the house, the siege through the night, and at dawn the evacuation that
 * leads to the ending.
 */
public final class LastNight {

    /**
     * Counter key for the stage: 0 warning, 1 waiting for the call, 2 waiting for night, 3 siege
     * running, 4 evacuation planned, 5 ending started. Stages 4 and 5 land in the default case, so
     * tick does nothing more.
     */
    private static final String STAGE = "lastNightStage";
    /**
     * Counter key that records the night number on which the warning was given.
     */
    private static final String DAY = "lastNightDay";

    private LastNight() {}

    /**
     * Each case returns early until its time window and idle check pass, so one stage can wait
     * across many calls, and each call advances at most one stage.
     */
    static void tick(ServerPlayer lead, PlayerStory story, StorySession session, int tod, int night) {
        // Without the lastNight flag no stage runs at all, and the story is marked as ended
        // instead.
        if (!V1.flag(story, "lastNight")) {
            V1.setFlag(story, "ended", true);
            return;
        }
        switch (V1.counter(story, STAGE)) {
            case 0 -> {
                // The warning only comes between time of day 500 and 10999: at 400 it keeps
                // waiting, at 500 it goes ahead if the session is idle.
                if (tod < 500 || tod >= 11000 || !session.isIdle()) return;
                V1.setCounter(story, DAY, night);
                // At home with a phone: the warning comes as a call. Otherwise it comes
                // over the radio.
                BlockPos phone = Phone.phoneIn(lead);
                // Both conditions must hold. A phone found while the lead is away from home still
                // leads to the radio message.
                if (phone != null && session.county.isHome(lead)) {
                    Phone.ring(lead, story, session, Phone.Call.SHERIFF, phone);
                } else {
                    StoryText.narrate(lead, "story.mulberry_county.s.evacuation_radio", 160);
                }
                // Both branches move to stage 1, so the warning is given only once.
                V1.setCounter(story, STAGE, 1);
            }
            case 1 -> {
                // Once the call is over, the preparations start.
                if (session.county.phone != null || !session.isIdle()) return;
                V1.setCounter(story, STAGE, 2);
                StoryText.you(lead, "you.mulberry_county.s.board_up");
                Tasks.plan(lead, story, java.util.List.of("board_all"));
            }
            case 2 -> {
                // The siege can only begin at night, from time of day 12500 up to 21999.
                if (tod < 12500 || tod >= 22000 || !session.isIdle()) return;
                Siege siege = Siege.start(lead, story, session);
                // When there is no home, start returns null and the stage stays at 2, so the next
                // call tries again.
                if (siege != null) {
                    V1.setCounter(story, STAGE, 3);
                    session.events.start(lead, siege);
                }
            }
            case 3 -> {
                // Waits while any live event is running, which here is the siege.
                if (session.events.live != null) return;
                V1.setCounter(story, STAGE, 4);
                StoryText.you(lead, "you.mulberry_county.s.dawn");
                Tasks.plan(lead, story, java.util.List.of("evacuate"));
            }
            default -> {}
        }
    }

    /** Evacuated: starts the ending. */
    static void evacuated(ServerPlayer lead, PlayerStory story) {
        StorySession session = StoryManager.session(lead);
        // Stage 5 falls into tick's default case, so the stage machine stops while the ending
        // plays.
        V1.setCounter(story, STAGE, 5);
        session.events.start(lead, new Ending());
    }

    /**
     * ticks counts calls to tick, and nextAttack is the tick at which the next attack fires, first
     * at 200. While rattling is non-null a door attack is in progress and no new attack starts.
     * outsideTicks is one counter shared by every player outside, not a count per player.
     */
    static final class Siege implements LiveEvent {
        private final House home;
        private int ticks;
        private int nextAttack = 200;
        @Nullable private BlockPos rattling;
        private int rattleTicks;
        private int holdFor;
        @Nullable private UnknownEntity face;
        private int faceTicks;
        private int outsideTicks;

        private Siege(House home) {
            this.home = home;
        }

        /**
         * Returns null when the lead has no home. Otherwise it starts the looping siren and sets
         * the survive objective before the event begins ticking.
         */
        @Nullable
        static Siege start(ServerPlayer lead, PlayerStory story, StorySession session) {
            House home = session.county.home(lead);
            if (home == null) return null;
            // The siren and a warning, then the night.
            StoryAudio.loop(lead, StorySound.SIREN, 1.0f);
            StoryText.ominous(lead, "story.mulberry_county.s.survive", 100);
            Objectives.set(lead, story, "objective.mulberry_county.task.survive", null);
            return new Siege(home);
        }

        @Override
        public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
            // Counting up before the checks makes ticks == 600 true on exactly one call, so the
            // siren loop is stopped once, 600 ticks into the siege.
            ticks++;
            ServerLevel level = lead.f_8924_.m_129783_();
            int tod = StoryTime.timeOfDay(level.m_46468_());
            if (ticks == 600) StoryAudio.stop(lead, StorySound.SIREN);
            // The night has ended once the time reaches sunrise or wraps to below 1000. Returning
            // false ends the event after dawn has cleaned up.
            if (tod >= StoryTime.SUNRISE || tod < 1000) {
                dawn(lead, story);
                return false;
            }

            // Anyone staying outside the house too long gets hurt.
            boolean someoneOut = false;
            for (ServerPlayer m : Scenes.here(lead)) {
                if (!home.isInside(m.m_20183_())) {
                    someoneOut = true;
                    if (outsideTicks > 220) {
                        Scenes.jumpscare(session, m, Apparition.CLOSET_BURST, 30);
                        Scenes.hurt(m, 2.0f);
                        outsideTicks = 0;
                    }
                }
            }
            outsideTicks = someoneOut ? outsideTicks + 1 : 0;

            // The face sinks once it has been up longer than its rise time. The field is cleared
            // first so that a later window attack can spawn a new face, and the scheduled release
            // uses the local copy.
            if (face != null && ++faceTicks > ApparitionGeometry.WINDOW_RISE_TICKS) {
                face.setAnim(ApparitionAnim.WINDOW_SINK);
                UnknownEntity f = face;
                face = null;
                session.events.later(ApparitionGeometry.WINDOW_SINK_TICKS, () -> StoryEntities.release(f));
            }

            // No attacks happen while a door rattles. If nextAttack passes in the meantime, the
            // next attack fires on the first tick after the door is settled.
            if (rattling != null) {
                tickDoor(lead, story, session, level);
            } else if (ticks >= nextAttack) {
                attack(lead, story, session, level);
            }
            return true;
        }

        private void attack(ServerPlayer lead, PlayerStory story, StorySession session, ServerLevel level) {
            RandomSource random = lead.m_217043_();
            CountyDifficulty d = Rules.difficulty(lead.f_8924_);
            // The gap to the next attack is max(160, 520 − ordinal×120 − r), where r is a random
            // value below 160. At ordinal 0 the gap is 361 to 520 ticks. At ordinal 2 it works out
            // to 121 to 280, which the floor lifts to 160 to 280.
            nextAttack = ticks + Math.max(160, 520 - d.ordinal() * 120 - random.m_188503_(160));
            // 0 is a door, 1 a window and 2 knocking. A door roll with no real doors falls through
            // to the window case, and the window case returns without falling through to knocking.
            int kind = random.m_188503_(3);
            if (kind == 0) {
                // A door rattles: someone has to stand by it, or it is blown open.
                List<House.DoorInfo> doors = new ArrayList<>();
                for (House.DoorInfo door : home.doors()) {
                    if (door.realDoor()) doors.add(door);
                }
                if (!doors.isEmpty()) {
                    House.DoorInfo door = doors.get(random.m_188503_(doors.size()));
                    rattling = door.pos();
                    rattleTicks = 0;
                    // The time before the door is blown open gets shorter with difficulty: 160
                    // ticks at ordinal 0, 90 at ordinal 2.
                    holdFor = 160 - d.ordinal() * 35;
                    Objectives.set(lead, story, "objective.mulberry_county.task.hold_door", rattling);
                    StoryText.you(lead, "you.mulberry_county.s.hold_door");
                    return;
                }
            }
            if (kind <= 1) {
                // A window: one still glazed is smashed and a face shows behind it.
                List<Map.Entry<BlockPos, Direction>> windows = new ArrayList<>();
                for (Map.Entry<BlockPos, Direction> w : home.windows().entrySet()) {
                    // This only checks whether any window still has glass. GlassSmash picks which
                    // window actually breaks.
                    if (WorldUtil.isGlass(level.m_8055_(w.getKey()))) windows.add(w);
                }
                if (!windows.isEmpty()) {
                    BlockPos broken = GlassSmash.smash(lead, home, false);
                    if (broken != null) {
                        // Falls back to NORTH when the broken block is not one of the home's
                        // window keys.
                        Direction out = home.windows().getOrDefault(broken, Direction.NORTH);
                        // The face spawns one block out from the window on its outward side, 0.6
                        // lower, and then turns to face back in toward the house.
                        Vec3 at = Vec3.m_82539_(broken.m_121945_(out)).m_82492_(0.0, 0.6, 0.0);
                        face = Motion.spawnUnknown(level, at, Apparition.UNKNOWN_WINDOW_FACE,
                                ApparitionAnim.WINDOW_RISE, lead);
                        face.setFacing(out.m_122424_());
                        faceTicks = 0;
                        StoryAudio.at(lead, StorySound.UNKNOWN_AT_WINDOW, Vec3.m_82512_(broken), 1.0f, 1.0f);
                        return;
                    }
                }
                // Nothing smashed: something skitters at the first window instead.
                for (BlockPos w : home.windows().keySet()) {
                    StoryAudio.at(lead, StorySound.CRAWL_SKITTER, Vec3.m_82512_(w), 0.9f, 0.7f);
                    break;
                }
                return;
            }
            // Knocking from every side of the house, one after another.
            Vec3 c = Vec3.m_82512_(home.anchor());
            // Six knocks at 60° steps around an ellipse centred on the house. Each half-axis is
            // half the house's width on that axis plus one block, so every knock sits just outside
            // a wall. Example: i = 3 gives angle π, which is one block beyond the min-X wall,
            // played after 42 ticks at pitch 0.89.
            for (int i = 0; i < 6; i++) {
                final int k = i;
                double a = i * Math.PI / 3.0;
                Vec3 at = new Vec3((home.minX() + home.maxX()) * 0.5 + Math.cos(a) * ((home.maxX() - home.minX()) * 0.5 + 1),
                        c.f_82480_ + 1.0,
                        (home.minZ() + home.maxZ()) * 0.5 + Math.sin(a) * ((home.maxZ() - home.minZ()) * 0.5 + 1));
                session.events.later(i * 14, () -> StoryAudio.at(lead, StorySound.KNOCK, at, 0.9f, 0.8f + k * 0.03f));
            }
        }

        private void tickDoor(ServerPlayer lead, PlayerStory story, StorySession session, ServerLevel level) {
            rattleTicks++;
            BlockPos door = rattling;
            // The knock and slam play on rattle ticks 1, 13, 25 and so on, once every 12 ticks.
            if (rattleTicks % 12 == 1) {
                StoryAudio.at(lead, StorySound.KNOCK, Vec3.m_82512_(door.m_7494_()), 1.0f, 0.75f);
                StoryAudio.at(lead, StorySound.DOOR_SLAM, Vec3.m_82512_(door), 0.6f, 0.7f);
            }
            boolean held = false;
            for (ServerPlayer m : Scenes.here(lead)) {
                // Any player within 2.6 blocks of the door holds it. The hold only counts once
                // more than 20 rattle ticks have passed.
                if (m.m_20182_().m_82554_(Vec3.m_82539_(door)) < 2.6) held = true;
            }
            if (held && rattleTicks > 20) {
                rattling = null;
                StoryText.you(lead, "you.mulberry_county.s.held");
                Objectives.set(lead, story, "objective.mulberry_county.task.survive", null);
                V1.setCounter(story, "doorsHeld", V1.counter(story, "doorsHeld") + 1);
                // The count of held doors lives in the story. The advancement is awarded on the
                // third hold and awarded again on each hold after that.
                if (V1.counter(story, "doorsHeld") >= 3) {
                    Advancements.award(lead, "held_the_door");
                }
                return;
            }
            // Once holdFor is reached without a hold, the door is forced. If the block is still a
            // closed door it is set open, the nearest player is scared and takes 5 damage, and the
            // objective goes back to survive.
            if (rattleTicks >= holdFor) {
                // Blown: the door flies open and whoever is nearest pays for it.
                rattling = null;
                BlockState state = level.m_8055_(door);
                if (state.m_60734_() instanceof DoorBlock block && !block.m_52815_(state)) {
                    block.m_153165_(null, level, state, door, true);
                }
                StoryAudio.at(lead, StorySound.CLOSET_BURST, Vec3.m_82512_(door), 1.0f, 0.8f);
                ServerPlayer near = Scenes.nearest(lead, Vec3.m_82512_(door));
                if (near != null) {
                    Scenes.jumpscare(session, near, Apparition.CLOSET_BURST, 30);
                    Scenes.hurt(near, 5.0f);
                }
                Objectives.set(lead, story, "objective.mulberry_county.task.survive", null);
            }
        }

        /**
         * The objective is cleared only when it is one the siege set, so any other objective
         * stays. The face is released at once instead of sinking.
         */
        private void dawn(ServerPlayer lead, PlayerStory story) {
            StoryAudio.stop(lead, StorySound.SIREN);
            if (face != null) {
                StoryEntities.release(face);
                face = null;
            }
            if (Objectives.is(story, "objective.mulberry_county.task.survive")
                    || Objectives.is(story, "objective.mulberry_county.task.hold_door")) {
                Objectives.clear(lead, story);
            }
        }

        @Override
        public void dispose(ServerPlayer lead) {
            StoryAudio.stop(lead, StorySound.SIREN);
            StoryEntities.release(face);
            face = null;
        }
    }

    /**
     * Morning: the roadblock opens, Chris is waiting on the other side, and the
     * run ends in the credits.
     */
    static final class Ending implements LiveEvent {
        /**
         * Timeline in ticks: 1 opens the roadblock, 20 narrates, 120 shows the lead's line, 220
         * finishes and ends the event. If no roadblock position is stored, the opening is skipped
         * but the timeline still runs.
         */
        private int ticks;

        @Override
        public boolean tick(ServerPlayer lead, PlayerStory story, StorySession session) {
            ticks++;
            ServerLevel level = lead.f_8924_.m_129783_();
            BlockPos roadblock = V1.pos(story, "roadblock");
            if (ticks == 1 && roadblock != null) {
                // The barrier is opened at the block just below the stored roadblock position.
                StrandedPlaces.openBarrier(level, roadblock.m_7495_());
                level.m_5594_(null, roadblock, SoundEvents.f_11873_, SoundSource.BLOCKS, 1.0f, 0.9f);
            }
            if (ticks == 20) {
                StoryText.narrate(lead, "story.mulberry_county.s.chris_waiting", 100);
            }
            if (ticks == 120) {
                StoryText.you(lead, "you.mulberry_county.s.chris_found");
            }
            if (ticks == 220) {
                finish(lead, story, session);
                return false;
            }
            return true;
        }

        /**
         * Records the win in the world settings and marks that data as changed, then flags the
         * story as ended. Each member gets the survived advancement plus the one for their
         * difficulty. Only Hard and Nightmare send the unlock packet, and the credits packet's
         * number is 1 only on Hard. The empty plan clears the task list last.
         */
        private void finish(ServerPlayer lead, PlayerStory story, StorySession session) {
            GameSettings settings = GameSettings.get(lead.f_8924_);
            settings.strandedBeaten = true;
            settings.m_77762_();
            V1.setFlag(story, "ended", true);
            CountyDifficulty d = settings.difficulty;
            boolean unlock = d == CountyDifficulty.HARD || d == CountyDifficulty.NIGHTMARE;
            for (ServerPlayer m : StoryGroups.members(lead)) {
                Advancements.awardOne(m, "survived");
                if (d == CountyDifficulty.HARD) Advancements.awardOne(m, "survived_hard");
                if (d == CountyDifficulty.NIGHTMARE) Advancements.awardOne(m, "nightmare");
                // A Hard or Nightmare clear sends each member the unlock.
                if (unlock) ModNetwork.sendOnly(m, new S2CUnlockPacket(S2CUnlockPacket.NIGHTMARE));
                session.sendStateTo(m, new S2CClientStatePacket(ClientMode.CREDITS, d == CountyDifficulty.HARD ? 1 : 0,
                        Apparition.NONE, false, true));
            }
            Tasks.plan(lead, story, java.util.List.of());
        }

        @Override
        public void dispose(ServerPlayer lead) {}
    }
}
