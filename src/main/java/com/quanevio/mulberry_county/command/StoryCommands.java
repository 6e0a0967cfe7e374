/*
 * Registers the mod's director commands with Brigadier when Forge fires the command-registration
 * event, each named with the "mulberrycounty:" prefix. Most commands go through register, which
 * resolves the calling player, turns away anyone who is not a story player, and hands that
 * player's PlayerStory and StorySession to an Action. The phone_call, sound and sighting commands
 * are built inline because each takes one argument. Event actions usually pass canStartEvent
 * first, then start an event object and store it on the session, and every path ends in ok or
 * fail, which send a translated message and return 1 or 0.
 */
package com.quanevio.mulberry_county.command;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.Phase4Stage;
import com.quanevio.mulberry_county.story.Phase5Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryTime;
import com.quanevio.mulberry_county.story.county.Broadcast;
import com.quanevio.mulberry_county.story.county.CountyChain;
import com.quanevio.mulberry_county.story.county.Phone;
import com.quanevio.mulberry_county.story.county.SpineColumns;
import com.quanevio.mulberry_county.story.encounter.FlatBiomeTest;
import com.quanevio.mulberry_county.story.encounter.MazeNightmare;
import com.quanevio.mulberry_county.story.encounter.OldManEncounter;
import com.quanevio.mulberry_county.story.encounter.WindowEvent;
import com.quanevio.mulberry_county.story.house.House;
import com.quanevio.mulberry_county.story.phase.Phase1Planks;
import com.quanevio.mulberry_county.story.phase.Phase2Screams;
import com.quanevio.mulberry_county.story.phase.Phase5OldMan;
import com.quanevio.mulberry_county.story.unknown.AmbientAppearance;
import com.quanevio.mulberry_county.story.unknown.CavePeek;
import com.quanevio.mulberry_county.story.unknown.CloseEncounter;
import com.quanevio.mulberry_county.story.unknown.Crawler;
import com.quanevio.mulberry_county.story.unknown.DoorwayWatch;
import com.quanevio.mulberry_county.story.unknown.FieldFigure;
import com.quanevio.mulberry_county.story.unknown.HaloDrift;
import com.quanevio.mulberry_county.story.unknown.PerchedWinged;
import com.quanevio.mulberry_county.story.unknown.TallSway;
import com.quanevio.mulberry_county.story.unknown.TreePeek;
import com.quanevio.mulberry_county.story.unknown.TreelineWatcher;
import com.quanevio.mulberry_county.story.unknown.WindowWatch;
import com.quanevio.mulberry_county.world.WorldUtil;
import com.quanevio.mulberry_county.world.cabin.CabinPlacer;
import com.quanevio.mulberry_county.world.county.FarmBuilder;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Op-only <b>director</b> commands. Each command triggers a single piece of the
 * story directly for the calling story player: a chapter trigger, an ambient
 * sighting, a scare, or a structure built in front of the player.
 *
 * <p>Most event commands require an overworld player and an idle session.
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class StoryCommands {
    /**
     * Private so the class is never instantiated; everything here is static and reached through
     * the event handler.
     */
    private StoryCommands() {
    }

    /**
     * Every command name is this prefix plus its literal, so "intro" becomes
     * "mulberrycounty:intro", while message keys use the separate "commands.mulberry_county."
     * namespace built in ok and fail.
     */
    private static final String PREFIX = "mulberrycounty:";

    // ---- registration -------------------------------------------------------

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // All registrations below go onto this one dispatcher, so each literal name must be unique
        // across the table and the three inline commands.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Phase 5 trigger knobs.
        register(dispatcher, "unknown_window", StoryCommands::unknownWindow);
        // Both Phase 5 knobs check canStartEvent and look up the player's house through
        // Phase5OldMan.findHouse before starting anything.
        register(dispatcher, "old_man", StoryCommands::oldMan);

        // Chapter openers.
        register(dispatcher, "intro", StoryCommands::intro);
        // Unlike the event knobs, the chapter openers each do their own checks, and several skip
        // the idle-session test entirely.
        register(dispatcher, "screams", StoryCommands::screams);
        register(dispatcher, "messages", StoryCommands::messages);
        register(dispatcher, "bed", StoryCommands::bed);
        register(dispatcher, "flat_biome", StoryCommands::flatBiome);

        // County events.
        register(dispatcher, "broadcast", StoryCommands::broadcast);
        // lights_out and glass both require the player to be inside their county home, not just to
        // own one.
        register(dispatcher, "lights_out", StoryCommands::lightsOut);
        register(dispatcher, "glass", StoryCommands::glass);
        register(dispatcher, "animals", StoryCommands::animals);
        register(dispatcher, "closet", StoryCommands::closet);
        register(dispatcher, "spine_column", StoryCommands::spineColumn);
        register(dispatcher, "farmhouse", StoryCommands::farmhouse);

        // These scare commands restore the story counters that the scare itself advances, so
        // forcing one leaves the natural schedule's bookkeeping unchanged.
        register(dispatcher, "doors", StoryCommands::doors);
        register(dispatcher, "sleep_visit", StoryCommands::sleepVisit);
        register(dispatcher, "nightmare", StoryCommands::nightmare);
        register(dispatcher, "incoming_broadcast", StoryCommands::incomingBroadcast);
        register(dispatcher, "hide", StoryCommands::hide);
        register(dispatcher, "homework", StoryCommands::homework);

        // radio and cabin run with no overworld or idle check; maze checks only the caller, then
        // pulls in the rest of the story group.
        register(dispatcher, "radio", StoryCommands::radio);
        register(dispatcher, "maze", StoryCommands::maze);
        register(dispatcher, "cabin", StoryCommands::cabin);

        // A forced phone call with a chosen caller.
        dispatcher.register(Commands.m_82127_(PREFIX + "phone_call")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("who", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82967_(new String[]{"benson", "breathing"}, b))
                        .executes(ctx -> {
                            // Any single word is accepted for "who"; the suggestions only offer
                            // benson and breathing, and phoneCall maps every word other than
                            // "benson" to the breathing call.
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer p = src.m_81375_();
                            // Rejecting non-story players here comes before the story and session
                            // lookups, which are only used for story players.
                            if (!StoryManager.isStoryPlayer(p)) return fail(src, "not_story_player");
                            return phoneCall(src, p, StoryManager.story(p), StoryManager.session(p),
                                    StringArgumentType.getString(ctx, "who"));
                        })));

        // Play a single county sound by its kind index.
        dispatcher.register(Commands.m_82127_(PREFIX + "sound")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("kind", IntegerArgumentType.integer(0, 3))
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer p = src.m_81375_();
                            if (!StoryManager.isStoryPlayer(p)) return fail(src, "not_story_player");
                            // The integer argument type already bounds kind to 0..3, so values
                            // outside that range are refused by the parser and never reach this
                            // line.
                            int kind = IntegerArgumentType.getInteger(ctx, "kind");
                            // This command does no canStartEvent check, so the sound plays in any
                            // dimension and even while another event is running.
                            StoryManager.session(p).county.scares.playSound(p, kind);
                            return ok(src, "sound.played");
                        })));

        // One-off apparitions with a chosen kind.
        dispatcher.register(Commands.m_82127_(PREFIX + "sighting")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("kind", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(SIGHTINGS.keySet(), b))
                        .executes(ctx -> {
                            // Suggestions come from SIGHTINGS keys in insertion order; a word that
                            // is not a key still reaches sighting, which answers
                            // "sighting.unknown".
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer p = src.m_81375_();
                            if (!StoryManager.isStoryPlayer(p)) return fail(src, "not_story_player");
                            String kind = StringArgumentType.getString(ctx, "kind");
                            return sighting(src, p, StoryManager.story(p), StoryManager.session(p), kind);
                        })));
    }

    // ---- the literal table ---------------------------------------------------

    @FunctionalInterface
    private interface Action {
        /**
         * Returns the Brigadier result count: 1 on success through ok, 0 on any failure through
         * fail or a rejected precondition.
         */
        int run(CommandSourceStack src, ServerPlayer p, PlayerStory story, StorySession session);
    }

    /**
     * Wraps one argument-free command: it rejects non-story players, then passes the source, the
     * player and that player's story and session to the action, whose return value becomes the
     * command result.
     */
    private static void register(CommandDispatcher<CommandSourceStack> d, String name, Action action) {
        d.register(Commands.m_82127_(PREFIX + name)
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    ServerPlayer p = src.m_81375_();
                    if (!StoryManager.isStoryPlayer(p)) return fail(src, "not_story_player");
                    return action.run(src, p, StoryManager.story(p), StoryManager.session(p));
                }));
    }

    // ---- Phase 5 knobs -------------------------------------------------------

    private static int unknownWindow(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                     StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // The current day time must fall in StoryTime's unknown hours; the check runs after
        // canStartEvent, so a busy or non-overworld player sees those messages first.
        if (!StoryTime.isUnknownHours(p.f_8924_.m_129783_().m_46468_()))
            return fail(src, "unknown_window.not_night");
        House house = Phase5OldMan.findHouse(p, story);
        if (house == null) return fail(src, "no_house");
        // An empty window list and a null WindowEvent both report the same "no_window" key, so
        // either cause looks identical to the caller.
        if (house.windowGroups().isEmpty()) return fail(src, "unknown_window.no_window");
        WindowEvent w = WindowEvent.start(p, story, s, house, null);
        if (w == null) return fail(src, "unknown_window.no_window");
        s.manual.startWindow(w);
        return ok(src, "unknown_window.started");
    }

    private static int oldMan(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                              StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        House house = Phase5OldMan.findHouse(p, story);
        if (house == null) return fail(src, "no_house");
        // The old man needs a real door on the house; without one the encounter is not started at
        // all.
        if (!house.hasRealDoor()) return fail(src, "old_man.no_door");
        BlockPos bed = house.findBed(p.m_284548_());
        // The encounter is anchored on the house's bed when findBed returns one, otherwise on the
        // player's current block position.
        BlockPos anchor = bed != null ? bed : p.m_20183_();
        OldManEncounter encounter = OldManEncounter.startManual(p, s, house, anchor);
        s.manual.startOldMan(encounter);
        return ok(src, "old_man.started");
    }

    // ---- chapter openers -----------------------------------------------------

    private static int intro(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                             StorySession s) {
        // The intro runs at most once per story: it is refused once the chest exists or the story
        // has left PHASE_1, and this check comes before the dimension check.
        if (story.chestPlaced || story.phase != StoryPhase.PHASE_1)
            return fail(src, "intro.already");
        if (!WorldUtil.inOverworld(p)) return fail(src, "overworld_only");
        // placeIntroChest returning false means there was no spot to place the chest, and nothing
        // about the story changes in that case.
        if (!Phase1Planks.placeIntroChest(p, story)) return fail(src, "intro.no_room");
        return ok(src, "intro.started");
    }

    private static int screams(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                               StorySession s) {
        if (!WorldUtil.inOverworld(p)) return fail(src, "overworld_only");
        // The switch expression covers all three outcomes with no default, so adding an outcome to
        // the result type breaks compilation here until it is handled.
        return switch (Phase2Screams.triggerManually(p, story, s)) {
            case PLAYED -> ok(src, "screams.played");
            case PLAYED_AS_PHASE_EVENT -> ok(src, "screams.phase_event");
            case ALREADY_PLAYING -> fail(src, "screams.playing");
        };
    }

    private static int messages(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                StorySession s) {
        // Refuses while manual messages are still pending or while phase 4 is already at its
        // second-message stage, so two message runs never overlap.
        boolean storyShowingThem = story.phase == StoryPhase.PHASE_4
                && story.phase4Stage() == Phase4Stage.SECOND_MESSAGE;
        if (s.manual.messagesPending() || storyShowingThem) return fail(src, "messages.pending");
        s.manual.startMessages(p);
        return ok(src, "messages.started");
    }

    private static int bed(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                           StorySession s) {
        // Setting the flag is idempotent: a second call reports "bed.already" as a success rather
        // than a failure.
        if (story.sleepForbidden) return ok(src, "bed.already");
        story.sleepForbidden = true;
        // The session is flushed right after the flag changes so the new sleep rule goes with the
        // rest of the session's state.
        StorySession.flush(p);
        return ok(src, "bed.done");
    }

    private static int flatBiome(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                 StorySession s) {
        // Needs an idle session but no overworld check, and is also refused during the Phase 5
        // final-area and ending stages even if the session reports idle.
        if (!s.isIdle() || story.isPhase5(Phase5Stage.FINAL_AREA) || story.isPhase5(Phase5Stage.ENDING))
            return fail(src, "busy");
        ServerLevel flat = p.f_8924_.m_129880_(ModKeys.THE_FLAT);
        // The flat level is looked up by its dimension key; a null result means that level is not
        // available, and nothing is started.
        if (flat == null) return fail(src, "flat_biome.missing");
        s.manual.startFlatBiome(FlatBiomeTest.start(p, story, s, flat));
        return ok(src, "flat_biome.started");
    }

    // ---- county events -------------------------------------------------------

    private static int broadcast(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                 StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // Replaces whatever broadcast the county currently holds with a new one.
        s.county.broadcast = Broadcast.start(p, story, s, true);
        return ok(src, "broadcast.started");
    }

    private static int lightsOut(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                 StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        if (!s.county.isHome(p)) return fail(src, "not_home");
        // The current story day, derived from the day time, is passed through, and a false result
        // means there was nothing to switch off.
        if (!s.county.lightsOut(p, story, StoryTime.day(p.f_8924_.m_129783_().m_46468_())))
            return fail(src, "lights_out.none");
        return ok(src, "lights_out.started");
    }

    private static int glass(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                             StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        if (!s.county.isHome(p)) return fail(src, "not_home");
        // A false result reuses the unknown_window "no_window" message rather than a
        // glass-specific one.
        if (!s.county.glass(p, story, StoryTime.day(p.f_8924_.m_129783_().m_46468_())))
            return fail(src, "unknown_window.no_window");
        return ok(src, "glass.started");
    }

    private static int animals(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                               StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // Only requires that a home exists for the player; unlike closet, the player does not have
        // to be inside it.
        if (s.county.home(p) == null) return fail(src, "no_home");
        // Starting the chain overwrites any chain already stored on the county state, as does
        // closet below.
        s.county.chain = CountyChain.start(p, story, s);
        return ok(src, "animals.started");
    }

    private static int closet(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                              StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        if (!s.county.isHome(p)) return fail(src, "not_home");
        // Jumps straight to the break-in part of the county chain, which is why the player must
        // already be home.
        s.county.chain = CountyChain.startBreakInNow(p, story, s);
        return ok(src, "closet.started");
    }

    private static int spineColumn(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                   StorySession s) {
        // The target is 3 blocks ahead along the horizontal look direction; this command has no
        // overworld or idle check.
        Vec3 ahead = p.m_20182_().m_82549_(Motion.flatLook(p).m_82490_(3.0));
        // The count argument is 3 plus a random value with bound 2, and a null base means the
        // columns could not be placed.
        BlockPos base = SpineColumns.place(p.m_284548_(), BlockPos.m_274446_(ahead),
                3 + p.m_217043_().m_188503_(2));
        return base != null ? ok(src, "spine_column.done") : fail(src, "spine_column.no_room");
    }

    private static int farmhouse(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                 StorySession s) {
        if (!WorldUtil.inOverworld(p)) return fail(src, "overworld_only");
        // The farm is built with its origin 10 blocks west and 20 blocks north of the player's
        // block.
        BlockPos origin = p.m_20183_().m_7918_(-10, 0, -20);
        FarmBuilder.build(p.m_284548_(), origin);
        // Teleport to the porch, facing north.
        Vec3 porch = Vec3.m_82539_(origin.m_7918_(10, 0, 23));
        p.m_8999_(p.m_284548_(), porch.f_82479_, porch.f_82480_, porch.f_82481_, 180f, 0f);
        return ok(src, "farmhouse.done");
    }

    // ---- scare director knobs ------------------------------------------------

    private static int doors(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                             StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // startDoor returns false when no door is available, and nothing is started then.
        if (!s.county.scares.startDoor(p, s)) return fail(src, "doors.none");
        return ok(src, "doors.started");
    }

    private static int sleepVisit(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                  StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // The visit counter and the last-rare-scare day are saved here and written back after the
        // call, so a forced visit neither uses up a natural one nor pushes back the next rare
        // scare.
        int vs = story.sleepVisits;
        long ls = story.lastRareScareDay;
        boolean started = s.county.scares.sleepVisit(p, story);
        story.sleepVisits = vs;
        story.lastRareScareDay = ls;
        // A failed visit reuses the sighting "no_room" message key.
        return started ? ok(src, "sleep_visit.started") : fail(src, "sighting.no_room");
    }

    private static int nightmare(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                 StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // Same save-and-restore as sleepVisit, for the nightmare counter; the start call returns
        // nothing, so this always reports success.
        int n = story.nightmares;
        long ls = story.lastRareScareDay;
        s.county.scares.startNightmare(p, story, s);
        story.nightmares = n;
        story.lastRareScareDay = ls;
        return ok(src, "nightmare.started");
    }

    private static int incomingBroadcast(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                         StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // Same pattern for the fake-crash counter that the incoming broadcast advances.
        int fc = story.fakeCrashes;
        long ls = story.lastRareScareDay;
        s.county.scares.startBroadcast(p, story, s);
        story.fakeCrashes = fc;
        story.lastRareScareDay = ls;
        return ok(src, "incoming_broadcast.started");
    }

    private static int hide(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                            StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // Same pattern for the hide-countdown counter.
        int hc = story.hideCountdowns;
        long ls = story.lastRareScareDay;
        s.county.scares.startHide(p, story, s);
        story.hideCountdowns = hc;
        story.lastRareScareDay = ls;
        return ok(src, "hide.started");
    }

    private static int homework(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                StorySession s) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // The flag and the caller's UUID are both set on the shared county state before the client
        // is told to switch modes.
        s.county.homework = true;
        s.county.homeworkBy = p.m_20148_();
        // Sends the HOMEWORK client mode with no apparition; the other packet fields are passed as
        // literals.
        s.sendStateTo(p, new S2CClientStatePacket(ClientMode.HOMEWORK, 0, Apparition.NONE, false, true));
        return ok(src, "homework.started");
    }

    /**
     * Horizontal scan radius for the radio search; the vertical band is fixed at 4 blocks up and
     * down.
     */
    private static final int RADIO_RANGE = 12;

    /**
     * Find a nearby {@link ModBlocks#RADIO} within {@value RADIO_RANGE} blocks
     * horizontally (at the player's eyes if there is none) and play the
     * morning-radio cue there for the length of {@link StorySound#MORNING_RADIO}.
     */
    private static int radio(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                             StorySession s) {
        BlockPos radioPos = null;
        // The box spans 25 by 9 by 25 blocks (5625 positions) around the player, and the loop
        // stops at the first radio found, so with several radios the first in iteration order
        // wins.
        for (BlockPos q : BlockPos.m_121940_(p.m_20183_().m_7918_(-RADIO_RANGE, -4, -RADIO_RANGE),
                p.m_20183_().m_7918_(RADIO_RANGE, 4, RADIO_RANGE))) {
            if (p.m_9236_().m_8055_(q).m_60713_(ModBlocks.RADIO.get())) {
                radioPos = q.m_7949_();
                break;
            }
        }
        // The sound is placed at the radio's position when found, otherwise at the player's eye
        // position.
        Vec3 at = radioPos != null ? Vec3.m_82512_(radioPos) : p.m_146892_();
        StoryAudio.at(p, StorySound.MORNING_RADIO, at, 1.0f, 1.0f);
        // radioUntil is an absolute game-time tick: for instance, at game time 1000 with a
        // 600-tick cue it becomes 1600.
        s.county.radioUntil = p.f_8924_.m_129783_().m_46467_() + StorySound.MORNING_RADIO.durationTicks();
        return ok(src, "radio.started");
    }

    /**
     * The maze-of-doors nightmare, for every living overworld member of the
     * caller's story group (falling back to just the caller).
     */
    private static int maze(CommandSourceStack src, ServerPlayer caller, PlayerStory story,
                            StorySession session) {
        if (!canStartEvent(src, caller, story, session)) return 0;
        // Saved because starting the maze may change the caller's mazeDone flag, and it is written
        // back below.
        boolean wasDone = story.mazeDone;
        var sleepers = new ArrayList<ServerPlayer>();
        var bedPos = new HashMap<UUID, BlockPos>();
        for (ServerPlayer member : StoryGroups.members(caller)) {
            // Dead members and members outside the overworld are skipped, so they are neither
            // pulled into the maze nor given a bed position.
            if (!member.m_6084_() || !WorldUtil.inOverworld(member)) continue;
            sleepers.add(member);
            // Each sleeper is keyed by UUID to the position from m_8961_ when that is non-null,
            // otherwise to their current block position.
            bedPos.put(member.m_20148_(), member.m_8961_() != null ? member.m_8961_() : member.m_20183_());
        }
        // If no group member qualified, the caller is added anyway, even though canStartEvent
        // already required the caller to be in the overworld.
        if (sleepers.isEmpty()) {
            sleepers.add(caller);
            bedPos.put(caller.m_20148_(), caller.m_8961_() != null ? caller.m_8961_() : caller.m_20183_());
        }
        session.maze = MazeNightmare.start(sleepers, bedPos, story, session);
        // A null maze reports the flat-biome "missing" key, the same message flatBiome uses when
        // its level is absent.
        if (session.maze == null) return fail(src, "flat_biome.missing");
        // Keep the caller's maze-done flag as it was before forcing it.
        story.mazeDone = wasDone;
        // The session is flushed after mazeDone is restored so the saved state carries the
        // original flag.
        StorySession.flush(caller);
        return ok(src, "maze.started");
    }

    /** Drop the prebuilt cabin a few blocks ahead of the caller, facing them. */
    private static int cabin(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                             StorySession session) {
        // The spot is 6 blocks ahead along the horizontal look direction, and the cabin is placed
        // with no dimension or idle check.
        Vec3 ahead = p.m_20182_().m_82549_(Motion.flatLook(p).m_82490_(6.0));
        Direction facing = p.m_6350_().m_122424_(); // faces back toward the player
        // The block under the spot ahead is taken, so the footprint sits at the player's foot
        // level minus one.
        BlockPos at = BlockPos.m_274446_(ahead).m_7495_();
        // Center the footprint on the spot: CabinPlacer draws from the origin corner.
        BlockPos origin = at.m_7918_(-4, 0, -4);
        // The last argument is a random value drawn from the player's random source.
        CabinPlacer.place(p.m_284548_(), origin, facing, p.m_217043_().m_188505_());
        return ok(src, "cabin.done");
    }

    // ---- one-off apparitions + forced phone call -----------------------------

    /** Sighting kinds, in insertion order. */
    private static final Map<String, Function<ServerPlayer, AmbientAppearance>> SIGHTINGS =
            new LinkedHashMap<>();

    static {
        // Each value is a method reference that takes the player and returns the started
        // appearance for the director to run.
        SIGHTINGS.put("tall", TallSway::tryStart);
        SIGHTINGS.put("crawler", Crawler::tryStart);
        SIGHTINGS.put("winged", PerchedWinged::tryStart);
        SIGHTINGS.put("halo", HaloDrift::tryStart);
        SIGHTINGS.put("field", FieldFigure::tryStart);
        SIGHTINGS.put("tree", TreePeek::tryStart);
        SIGHTINGS.put("close", CloseEncounter::tryStart);
        SIGHTINGS.put("window", WindowWatch::tryStart);
        SIGHTINGS.put("doorway", DoorwayWatch::tryStart);
        SIGHTINGS.put("cave", CavePeek::tryStart);
        SIGHTINGS.put("treeline", TreelineWatcher::tryStart);
    }

    private static int sighting(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                StorySession s, String key) {
        // The key is looked up first, so an unknown kind fails before any dimension or idle check.
        Function<ServerPlayer, AmbientAppearance> factory = SIGHTINGS.get(key);
        if (factory == null) return fail(src, "sighting.unknown");
        if (!canStartEvent(src, p, story, s)) return 0;
        // Only the cave sighting may be forced outside the unknown hours.
        if (!StoryTime.isUnknownHours(p.f_8924_.m_129783_().m_46468_())
                && !key.equals("cave"))
            return fail(src, "unknown_window.not_night");
        // A false result from force means the director found no room to place the figure.
        if (!s.director.force(p, factory)) return fail(src, "sighting.no_room");
        return ok(src, "sighting.started");
    }

    private static int phoneCall(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                 StorySession s, String who) {
        if (!canStartEvent(src, p, story, s)) return 0;
        // phoneIn returns the phone's position for this player, or null when there is none, and a
        // null result stops the call.
        BlockPos phone = Phone.phoneIn(p);
        if (phone == null) return fail(src, "phone_call.no_phone");
        Phone.Call call = who.equals("benson")
                ? Phone.Call.BENSON
                : Phone.Call.BREATHING;
        // The phone rings at the located position with the chosen call.
        Phone.ring(p, story, s, call, phone);
        return ok(src, "phone_call.started");
    }

    // ---- precondition & message plumbing -------------------------------------

    private static boolean canStartEvent(CommandSourceStack src, ServerPlayer p, PlayerStory story,
                                         StorySession s) {
        // Overworld is checked before idleness, so a busy player in another dimension sees only
        // "overworld_only".
        if (!WorldUtil.inOverworld(p)) {
            // The failure message is sent here, so callers just return 0 when this returns false.
            fail(src, "overworld_only");
            return false;
        }
        if (!s.isIdle()) {
            fail(src, "busy");
            return false;
        }
        return true;
    }

    private static int ok(CommandSourceStack src, String key) {
        // Sends the success message, keyed under "commands.mulberry_county.", from a supplier, and
        // 1 becomes the command's result count.
        src.m_288197_(() -> Component.m_237115_("commands.mulberry_county." + key), false);
        return 1;
    }

    private static int fail(CommandSourceStack src, String key) {
        // Sends the failure message through the source and returns 0, which callers pass straight
        // back as the command result.
        src.m_81352_(Component.m_237115_("commands.mulberry_county." + key));
        return 0;
    }
}
