/*
 * Turns Forge game events into calls on per-group StorySession objects. Most handlers check
 * isStoryPlayer, find the session by the player's StoryGroups key, and pass the group's
 * PlayerStory from StorySavedData. Each server tick the story players on the player list are
 * grouped by key, a lead is chosen, and each session is ticked once through that lead. Interaction
 * events run at highest priority and are cancelled while a session locks input or is knock-locked.
 * A session is removed when its last member logs out, and all static story state is cleared when
 * the server starts and when it stops.
 */
package com.quanevio.mulberry_county.story;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.county.DayOne;
import com.quanevio.mulberry_county.story.county.LightsOut;
import com.quanevio.mulberry_county.story.v1.Tasks;
import com.quanevio.mulberry_county.world.WorldUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives story sessions from the game's events. One session per
 * {@link StoryGroups} key, ticked each server tick through its group's lead.
 * Story progress is kept in {@link StorySavedData} per group; {@link PlayerRecord}
 * holds each player's own state.
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class StoryManager {


    /** Live sessions by group key. */
    private static final Map<String, StorySession> SESSIONS = new HashMap<>();
    /** Players the story must ignore even though they are server players. */
    private static final Set<UUID> EXCLUDED = new HashSet<>();

    private StoryManager() {
    }

    /**
     * Adding an id twice or removing one that is absent changes nothing.
     */
    public static void setExcluded(UUID player, boolean excluded) {
        if (excluded) {
            EXCLUDED.add(player);
        } else {
            EXCLUDED.remove(player);
        }
    }

    /**
     * A client-side Player never qualifies, because only a ServerPlayer that is not a FakePlayer
     * can pass.
     */
    public static boolean isStoryPlayer(Player player) {
        return player instanceof ServerPlayer
                && !(player instanceof FakePlayer)
                && !EXCLUDED.contains(player.m_20148_())
                && !player.m_5833_();
    }

    /**
     * Creates the session on first use. existingSession only looks it up, so packet and decision
     * handlers never create one.
     */
    public static StorySession session(ServerPlayer player) {
        return SESSIONS.computeIfAbsent(StoryGroups.keyOf(player), StorySession::new);
    }

    @Nullable
    public static StorySession existingSession(Player player) {
        return player instanceof ServerPlayer serverPlayer
                ? SESSIONS.get(StoryGroups.keyOf(serverPlayer))
                : null;
    }

    /** Story progress is not the player's own: it is keyed by the group they're in. */
    public static PlayerStory story(ServerPlayer player) {
        // Every player in the WORLD group reads and writes the same PlayerStory, while a solo
        // player's story sits under their UUID string. Joining a group switches which story this
        // returns.
        return StorySavedData.get(player.f_8924_).story(StoryGroups.keyOf(player));
    }

    /** The player's own record, keyed by their UUID. */
    public static PlayerRecord record(ServerPlayer player) {
        return StorySavedData.get(player.f_8924_).record(player.m_20148_());
    }


    /**
     * Has this closet's lower block already been claimed in any live session?
     * Checked without creating new sessions.
     */
    public static boolean closetTaken(ServerPlayer player, BlockPos canonicalLower) {
        // Only sessions that already exist are searched, and each answer comes from that session's
        // county.
        for (StorySession session : SESSIONS.values()) {
            if (session.county.closetTakenBy(player, canonicalLower)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Server-side receiver for {@link C2SStoryActionPacket}: hands the action to
     * the player's existing session. Story players only.
     */
    public static void onStoryAction(ServerPlayer player, C2SStoryActionPacket.Action action, int lastAlarmGen) {
        // A packet from a player with no session is dropped, so a stray action cannot start a
        // session.
        StorySession session = existingSession(player);
        if (session == null || !isStoryPlayer(player)) {
            return;
        }
        session.onStoryAction(player, story(player), action, lastAlarmGen);
    }

    /** How often, in session ticks, an idle multi-player group re-checks its lead. */
    public static final int LEAD_CHECK_TICKS = 40;

    /**
     * The work runs only in the END phase, once per server tick. Groups are rebuilt each tick from
     * the player list alone, so joined players who are off the list are neither ticked nor
     * considered for lead. The LinkedHashMap keeps player-list order, which decides ties in
     * chooseLead.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        StorySavedData data = StorySavedData.get(server);
        Map<String, List<ServerPlayer>> groups = new LinkedHashMap<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isStoryPlayer(player)) {
                groups.computeIfAbsent(StoryGroups.keyOf(player), key -> new ArrayList<>()).add(player);
            }
        }
        for (Map.Entry<String, List<ServerPlayer>> group : groups.entrySet()) {
            // Only groups with at least one story player on the list are ticked; sessions of other
            // groups stay in the map untouched.
            StorySession session = SESSIONS.computeIfAbsent(group.getKey(), StorySession::new);
            ServerPlayer lead = chooseLead(session, group.getValue());
            // A failing session is logged and skipped, so one group's exception does not stop the
            // remaining groups from ticking this tick.
            try {
                session.tick(lead, data.story(group.getKey()));
            } catch (RuntimeException e) {
                MulberryCounty.LOGGER.error("Story tick failed for {}", lead.m_36316_().getName(), e);
            }
        }
    }

    /**
     * Who leads the group right now. The incumbent holds unless it is missing,
     * or dead while someone else is alive; idle groups with several members
     * re-check every {@link #LEAD_CHECK_TICKS} ticks and switch to a
     * better-ranked member. The first member with the highest rank wins.
     */
    public static ServerPlayer chooseLead(StorySession session, List<ServerPlayer> members) {
        // Every group passed in has at least one member, which getAsInt and get below rely on.
        ServerPlayer incumbent = members.stream()
                .filter(player -> player.m_20148_().equals(session.lead))
                .findFirst().orElse(null);
        // Example: A is at home (rank 3) and B, the incumbent, is in the overworld (rank 2), and
        // the session is idle. At ticksOnline 80, 80 % 40 is 0 and 2 < 3, so the lead moves to A;
        // at 81 it does not. If every member is dead, a dead incumbent keeps the lead.
        boolean replaceIncumbent = incumbent == null
                || (!incumbent.m_6084_() && members.stream().anyMatch(LivingEntity::m_6084_))
                || (members.size() > 1 && session.isIdle()
                    && session.ticksOnline % LEAD_CHECK_TICKS == 0
                    && rank(session, incumbent) < members.stream()
                            .mapToInt(player -> rank(session, player)).max().getAsInt());
        // Stream.max keeps the earlier element on a tie, so the first member in list order with
        // the top rank is chosen.
        if (replaceIncumbent) {
            incumbent = members.stream()
                    .max(java.util.Comparator.comparingInt(player -> rank(session, player)))
                    .get();
        }
        // The stored lead is written on every call, even when it is unchanged.
        session.lead = incumbent.m_20148_();
        return incumbent;
    }

    /** dead < outside the overworld < in the overworld < at home. */
    private static int rank(StorySession session, ServerPlayer player) {
        // Only the order of these values matters: each is compared against the others in
        // chooseLead.
        if (!player.m_6084_()) {
            return 0;
        }
        if (!WorldUtil.inOverworld(player)) {
            return 1;
        }
        return session.county.isHome(player) ? 3 : 2;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Creates the session if needed, so the first story player to log in starts their group's
        // session.
        if (event.getEntity() instanceof ServerPlayer player && isStoryPlayer(player)) {
            session(player).onLogin(player, story(player));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The key is read at logout, so a player joined to a group is looked up under that
            // group and not under WORLD.
            String key = StoryGroups.keyOf(player);
            StorySession session = SESSIONS.get(key);
            if (session == null) {
                return;
            }
            // Asked by the group's key, so a spectator leaving still finds the living members;
            // this asks whether anyone else remains, joined players off the list included.
            boolean onServer = StoryGroups.members(player.f_8924_, key).stream().anyMatch(member -> member != player);
            if (onServer) {
                session.onMemberLeft(player);
            } else {
                // The last member is gone: the session goes with them.
                SESSIONS.remove(key);
                // The session is removed from the map before it is disposed, so later lookups
                // create a new one instead of reaching the disposed one.
                session.dispose();
            }
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isStoryPlayer(player)) {
            session(player).onRespawn(player, story(player));
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isStoryPlayer(player)) {
            session(player).onDeath(player, story(player));
        }
    }

    @SubscribeEvent
    public static void onSleep(PlayerSleepInBedEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isStoryPlayer(player)) {
            session(player).onSleepAttempt(player, story(player), event);
        }
    }

    /** A full night slept: woken neither immediately nor by a level update. */
    @SubscribeEvent
    public static void onWakeUp(PlayerWakeUpEvent event) {
        // A wake with no stored bed position is ignored.
        if (event.getEntity() instanceof ServerPlayer player
                && isStoryPlayer(player) && !event.wakeImmediately() && !event.updateLevel()) {
            BlockPos bedPos = player.m_21257_().orElse(null);
            if (bedPos != null) {
                session(player).onNightSlept(player, story(player), bedPos);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttacked(LivingAttackEvent event) {
        // The maze check runs for any ServerPlayer, story player or not. Sources carrying the
        // checked damage-type tag are never cancelled by this handler.
        if (event.getEntity() instanceof ServerPlayer player && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            if (player.m_9236_().m_46472_() == ModKeys.THE_MAZE) {
                // Players can't be hurt in the maze.
                event.setCanceled(true);
                return;
            }
            StorySession session = existingSession(player);
            // Story damage still gets through while the player is protected.
            boolean story = event.getSource().m_276093_(ModKeys.UNKNOWN_DAMAGE)
                    || event.getSource().m_276093_(ModKeys.OLD_MAN_DAMAGE);
            // Protection needs an existing session; players without one are never shielded here.
            if (session != null && session.county.isProtected(player) && !story) {
                event.setCanceled(true);
            }
        }
    }

    /** Server-side only: whether the player's session currently locks their input. */
    private static boolean locked(@Nullable Player player) {
        // A client-side level, or a null player, is never locked, so these checks only cancel
        // events on the server.
        if (player == null || player.m_9236_().f_46443_) {
            return false;
        }
        StorySession session = existingSession(player);
        // The input lock is asked per player, while the knock lock below is one flag for the whole
        // session and so applies to every member of the group.
        return session != null && player instanceof ServerPlayer serverPlayer
                && session.isInputLocked(serverPlayer);
    }

    /**
     * Server-side only: whether the player's session is knock-locked, which
     * blocks breaking, building and door use. Separate from {@link #locked}.
     */
    private static boolean knockLocked(@Nullable Player player) {
        if (player == null || player.m_9236_().f_46443_) {
            return false;
        }
        StorySession session = existingSession(player);
        return session != null && session.isKnockLocked();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Cancelling first means a locked break never reaches Tasks, scares or the maze.
        if (locked(event.getPlayer()) || knockLocked(event.getPlayer())) {
            event.setCanceled(true);
            return;
        }
        if (event.getPlayer() instanceof ServerPlayer breaker && isStoryPlayer(breaker)) {
            StorySession session = existingSession(breaker);
            // Tasks sees the break even when the player has no session; scares and maze noise need
            // one.
            Tasks.onBroken(breaker, event.getPos(), event.getState());
            if (session != null) {
                session.county.scares.onMined(breaker, event.getState());
                if (session.maze != null) session.maze.onNoise();
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by entities that are not players skip the lock check entirely.
        if (event.getEntity() instanceof Player player && (locked(player) || knockLocked(player))) {
            event.setCanceled(true);
            return;
        }
        if (event.getEntity() instanceof ServerPlayer placer && isStoryPlayer(placer)) {
            // DayOne and Tasks are told before the session lookup, so they run even without a
            // session.
            DayOne.onPlaced(placer, event.getPos(), event.getPlacedBlock());
            Tasks.onPlaced(placer, event.getPos(), event.getPlacedBlock());
            StorySession session = existingSession(placer);
            if (session != null && session.maze != null) session.maze.onNoise();
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isStoryPlayer(player)) {
            StorySession session = existingSession(player);
            if (session != null && session.maze != null) session.maze.onNoise();
        }
    }

    @SubscribeEvent
    public static void onAte(LivingEntityUseItemEvent.Finish event) {
        // Not limited to story players: any ServerPlayer whose finished item passes this check
        // reaches DayOne.
        if (event.getEntity() instanceof ServerPlayer player && event.getItem().m_41614_()) {
            DayOne.onAte(player, event.getItem());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // An input lock cancels every block use, while a knock lock cancels only door use and
        // clicks holding a BlockItem.
        if (locked(player)) {
            event.setCanceled(true);
        } else if (knockLocked(player)
            && (StoryInteraction.isDoor(event.getLevel().m_8055_(event.getPos()))
                || event.getItemStack().m_41720_() instanceof BlockItem)) {
            // Doors and building are both shut while knock-locked.
            event.setCanceled(true);
        } else if (player instanceof ServerPlayer serverPlayer
                && event.getHand() == InteractionHand.MAIN_HAND) {
            DayOne.onRightClickBlock(serverPlayer, event.getPos());
            // Story events on block use are routed through the acting player's
            // own session; a handled use swallows the interaction.
            StorySession session =
                    isStoryPlayer(serverPlayer) ? existingSession(serverPlayer) : null;
            if (session != null && session.events.onUse(serverPlayer, event.getPos(),
                    event.getLevel().m_8055_(event.getPos()))) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Unlike right clicks, left clicks are cancelled outright by either lock.
        if (locked(event.getEntity()) || knockLocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only the input lock blocks item use; a knock lock does not.
        if (locked(event.getEntity())) {
            event.setCanceled(true);
        } else if (event.getEntity() instanceof ServerPlayer player && isStoryPlayer(player)) {
            StorySession session = existingSession(player);
            if (session != null && session.maze != null) session.maze.onItemUsed(event.getItemStack());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Feeding reaches DayOne for any ServerPlayer using the main hand, story player or not.
        if (locked(event.getEntity())) {
            event.setCanceled(true);
        } else if (event.getEntity() instanceof ServerPlayer player
                && event.getHand() == InteractionHand.MAIN_HAND) {
            DayOne.onAnimalFed(player, event.getTarget(), event.getItemStack());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        // Attacks are blocked only by the input lock, not by the knock lock.
        if (locked(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** The player's decision, routed to their own session. */
    public static void onDecision(ServerPlayer player, boolean letHimIn) {
        // With no existing session the decision is dropped; nothing is created here.
        StorySession session = existingSession(player);
        if (session != null) {
            session.onDecision(player, story(player), letHimIn);
        }
    }

    /** A story sound finished playing on the player's client. */
    public static void onSoundFinished(ServerPlayer player, StorySound sound) {
        // The sound report is passed on only when a session already exists, together with the
        // group's story.
        StorySession session = existingSession(player);
        if (session != null) {
            session.onSoundFinished(player, story(player), sound);
        }
    }

    public static void onFinalBookClosed(ServerPlayer player) {
        // Like the other client reports, this never creates a session.
        StorySession session = existingSession(player);
        if (session != null) {
            session.onFinalBookClosed(player, story(player));
        }
    }

    public static void onFinalBookOpened(ServerPlayer player) {
        StorySession session = existingSession(player);
        if (session != null) {
            session.onFinalBookOpened(player, story(player));
        }
    }

    /** Sessions are per-server: nothing carries over into a new start. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Sessions left in the map are dropped without dispose here; only onServerStopping
        // disposes them.
        SESSIONS.clear();
        StoryGroups.clear();
        StoryEntities.clear();
        LightsOut.clearAll();
    }

    /** In-memory cleanup: sessions are disposed and all story state is dropped. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Each session is disposed before the map is cleared, and group, entity and LightsOut
        // state are then reset in the same order as at startup.
        SESSIONS.values().forEach(StorySession::dispose);
        SESSIONS.clear();
        StoryGroups.clear();
        StoryEntities.clear();
        LightsOut.clearAll();
    }
}
