package com.quanevio.mulberry_county.story.county;

import com.quanevio.mulberry_county.block.ClosetBlock;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.network.C2SClosetPacket;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.Motion;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryAudio;
import com.quanevio.mulberry_county.story.StoryDamage;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.StoryText;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The hidden-in-the-closet state. The player is pinned to a spot inside the closet with a
 * heartbeat loop. Two paths:
 * <ul>
 *   <li><b>Safe</b>: the player leaves when they choose to.</li>
 *   <li><b>Threat</b>: after a delay the Peer appears in front of the doors and the
 *       client runs a hold-or-break minigame. Holding the doors shut until the timer ends
 *       makes it leave; breaking open means a jumpscare and a bite.</li>
 * </ul>
 */
public final class ClosetHide {

    /** Delay before the threat minigame starts. */
    public static final int THREAT_DELAY = 5 * 20;

    /** Minigame length sent to the client. */
    public static final int MINIGAME_TICKS = 60 * 20;

    /** How early a held-shut report from the client is accepted. */
    private static final int REPORT_SLACK = 40;

    /**
     * 1.5 seconds. Also sent to the client as the jumpscare length, so the screen and the let-out
     * end together.
     */
    private static final int BURST_TICKS = 30;
    /**
     * Passed to StoryDamage.maul when the doors break.
     */
    public static final float BURST_LEAVES_HEALTH = 4.0F;

    public enum Mode {
        HIDDEN,
        /** Waiting for the threat to start. */
        THREAT_WAIT,
        /** The minigame runs on the client. */
        MINIGAME,
        AFTER,
        /** Caught: the jumpscare plays before the player is let out. */
        BURST
    }

    private final BlockPos closet;
    private final ResourceKey<Level> dimension;
    private final Direction facing;
    private final Vec3 spot;

    private Mode mode;
    private int ticks;
    private int minigameTicks;
    private @Nullable UnknownEntity peer;

    private ClosetHide(BlockPos closet, Direction facing, boolean threat,
                       ResourceKey<Level> dimension) {
        this.closet = closet.m_7949_();
        this.dimension = dimension;
        this.facing = facing;
        // The spot is computed from the constructor argument, not from the stored copy.
        this.spot = ClosetBlock.hidingSpot(closet, facing);
        this.mode = threat ? Mode.THREAT_WAIT : Mode.HIDDEN;
    }

    /** Called when the player uses a closet; checks whether they may hide in it. */
    public static void tryEnter(ServerPlayer player, BlockPos lower, Direction facing) {
        // Riding or otherwise busy players cannot hide; the use is ignored without a line.
        if (!StoryManager.isStoryPlayer(player) || player.m_20159_() || player.m_5803_()) {
            return;
        }
        StorySession session = StoryManager.session(player);
        CountyEvents county = session.county;
        // Using a closet while already hiding in one does nothing.
        if (county.closet(player) != null) {
            return;
        }

        if (StoryManager.closetTaken(player, lower)) {
            alone(() -> StoryText.you(player, StoryText.CLOSET_TAKEN));
            return;
        }
        if (session.isInputLocked(player)) {
            alone(() -> StoryText.you(player, StoryText.CLOSET_NOT_NOW));
            return;
        }

        // A threat hide needs the chain to want hiding and the closet to be inside the home.
        boolean threat = county.chain != null
                && county.chain.wantsHiding(StoryManager.story(player))
                && county.isInHome(player, lower);
        // Only a threat hide may begin while the session is busy; a quiet hide needs it idle.
        if (!threat && !session.isIdle()) {
            alone(() -> StoryText.you(player, StoryText.CLOSET_NOT_NOW));
            return;
        }

        ClosetHide hide = new ClosetHide(lower, facing, threat, player.m_9236_().m_46472_());
        // Registered before enter so the county already knows about the closet when the client
        // state arrives.
        county.setCloset(player, hide);
        hide.enter(player, session);
    }

    /** Is this the player's current hiding closet? */
    public boolean isCloset(ResourceKey<Level> level, BlockPos lower) {
        return dimension == level && closet.equals(lower);
    }

    private void enter(ServerPlayer player, StorySession session) {
        // The first pin teleports with the closet's facing; later pins keep the player's own view.
        pin(player, true);
        session.sendStateTo(player,
                new S2CClientStatePacket(ClientMode.CLOSET_HIDDEN, 0, Apparition.NONE, false, true));
        StoryAudio.vanillaAt(player, SoundEvents.f_12626_, Vec3.m_82512_(closet), 0.9F, 0.8F);
        // The heartbeat is louder (0.8) when a threat is coming, 0.4 for a quiet hide.
        alone(() -> StoryAudio.loop(player, StorySound.HEARTBEAT, mode == Mode.THREAT_WAIT ? 0.8F : 0.4F));
    }

    public Mode mode() {
        return mode;
    }

    /** Turns a quiet hide into the threat. */
    public void beginThreat(ServerPlayer player) {
        // Only a quiet hide escalates; calls in any other mode leave a running threat untouched.
        if (mode == Mode.HIDDEN) {
            mode = Mode.THREAT_WAIT;
            // Resetting ticks makes THREAT_DELAY count from now, not from entry.
            ticks = 0;
            alone(() -> StoryAudio.loop(player, StorySound.HEARTBEAT, 0.8F));
        }
    }

    public BlockPos closet() {
        return closet;
    }

    /** Ticks since the minigame began. */
    public int minigameTicks() {
        return minigameTicks;
    }

    public @Nullable UnknownEntity peer() {
        return peer;
    }

    /** @return still hidden after this tick */
    public boolean tick(ServerPlayer player, PlayerStory story, StorySession session) {
        ServerLevel level = player.m_284548_();
        // ticks counts time in the current mode; beginThreat, held and burst reset it to 0.
        ticks++;

        // The closet must still be there and the player alive; otherwise it ends quietly.
        if (!(level.m_8055_(closet).m_60734_() instanceof ClosetBlock) || !player.m_6084_()) {
            leave(player, session);
            return false;
        }

        // Keep the player in place unless caught.
        if (mode != Mode.BURST) {
            pin(player, false);
        }

        switch (mode) {
            case THREAT_WAIT -> {
                // 100 ticks, 5 seconds, after entry or after beginThreat.
                if (ticks >= THREAT_DELAY) {
                    startThreat(player, session);
                }
            }
            case MINIGAME -> {
                minigameTicks++;
                // Skittering under the doors.
                if (minigameTicks % 37 == 0) {
                    StoryAudio.vanillaAt(player, SoundEvents.f_12599_,
                            frontOfDoors(), 0.7F, 0.6F + player.m_217043_().m_188501_() * 0.2F);
                }
                // Server-side fallback if the client never reports the end.
                if (minigameTicks > 1400) {
                    held(player, story, session);
                }
            }
            case AFTER -> {
                // Equality fires the line exactly once, 3 seconds after the doors held.
                if (ticks == 3 * 20) {
                    alone(() -> StoryText.you(player, StoryText.GET_OUT));
                }
            }
            case BURST -> {
                if (ticks >= BURST_TICKS) {
                    leave(player, session);
                    return false;
                }
            }
            // HIDDEN has no timer; the player stays until a LEAVE report.
            default -> {
            }
        }
        return true;
    }

    private void startThreat(ServerPlayer player, StorySession session) {
        mode = Mode.MINIGAME;
        minigameTicks = 0;

        Vec3 front = frontOfDoors();
        peer = Motion.spawnUnknown(player.m_284548_(),
                new Vec3(front.f_82479_, closet.m_123342_() - 0.15, front.f_82481_),
                Apparition.CLOSET_PEER, ApparitionAnim.PEER, player);
        // Faces opposite the closet's facing, into the doors.
        peer.setFacing(facing.m_122424_()); // facing in, at the player

        session.sendStateTo(player,
                new S2CClientStatePacket(ClientMode.CLOSET_MINIGAME, MINIGAME_TICKS, Apparition.NONE, false, true));
        StoryAudio.at(player, StorySound.CRAWL_SKITTER, front, 0.8F, 1.0F);
        StoryAudio.loopAt(player, StorySound.CLOSET_BANGING, front.m_82520_(0, 1.0, 0), 1.0F);
        alone(() -> StoryAudio.loop(player, StorySound.HEARTBEAT, 0.8F));
    }

    /** In front of the closet doors, where the Peer crouches. */
    private Vec3 frontOfDoors() {
        Vec3 c = Vec3.m_82539_(closet);
        // The point lies 0.775 blocks from the centre along the closet's facing, at the same
        // height.
        double out = 0.775;
        return c.m_82520_(facing.m_122429_() * out, 0, facing.m_122431_() * out);
    }

    /** Keep the player in the spot; only rotation follows the camera. */
    private void pin(ServerPlayer player, boolean turn) {
        // turn is only true on entry. Later calls move the player back only once they drift past
        // 0.02 from the spot.
        if (turn) {
            player.m_8999_(player.m_284548_(), spot.f_82479_, spot.f_82480_, spot.f_82481_, facing.m_122435_(), 0.0F);
        } else if (player.m_20182_().m_82557_(spot) > 0.02) {
            // Moves the player back without changing their view.
            player.f_8906_.m_9774_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), player.m_146909_());
        }
        player.m_20256_(Vec3.f_82478_);
    }

    /** Handles a report from the client's closet screen. */
    public void onClientReport(ServerPlayer player, PlayerStory story, StorySession session,
                               C2SClosetPacket.Action action) {
        switch (action) {
            case LEAVE -> {
                // LEAVE is ignored while a threat is pending, running or bursting.
                if (mode == Mode.HIDDEN || mode == Mode.AFTER) {
                    leave(player, session);
                }
            }
            case HELD_SHUT -> {
                // HELD_SHUT counts only from minigame tick 1160 (1200 - 40) on; earlier reports
                // are dropped.
                if (mode == Mode.MINIGAME && minigameTicks >= MINIGAME_TICKS - REPORT_SLACK) {
                    held(player, story, session);
                }
            }
            case BROKE_OPEN -> {
                // Breaking open is accepted at any point in the minigame.
                if (mode == Mode.MINIGAME) {
                    burst(player, story, session);
                }
            }
        }
    }

    /** The doors held: the Peer fades and the chain is told. */
    private void held(ServerPlayer player, PlayerStory story, StorySession session) {
        // Leaving MINIGAME stops the fallback and any further reports from calling held again.
        // ticks restarts for the GET_OUT line.
        mode = Mode.AFTER;
        ticks = 0;
        StoryAudio.stop(player, StorySound.CLOSET_BANGING);
        alone(() -> StoryAudio.loop(player, StorySound.HEARTBEAT, 0.4F));
        // fadePeer clears peer, so the later release in leave does not touch the fading entity.
        fadePeer(session);
        session.sendStateTo(player,
                new S2CClientStatePacket(ClientMode.CLOSET_HIDDEN, 0, Apparition.NONE, false, true));
        alone(() -> StoryText.you(player, StoryText.ITS_GONE));

        // chain may be null; the hide then ends without notifying anyone.
        if (session.county.chain != null) {
            session.county.chain.onClosetDone(player, story, session, true);
        }
    }

    /** The doors broke: jumpscare, bite, and the Peer is removed. */
    private void burst(ServerPlayer player, PlayerStory story, StorySession session) {
        // BURST_TICKS counts from this reset.
        mode = Mode.BURST;
        ticks = 0;
        StoryAudio.stop(player, StorySound.CLOSET_BANGING);
        alone(() -> StoryAudio.stop(player, StorySound.HEARTBEAT));
        StoryAudio.at(player, StorySound.CLOSET_BURST, frontOfDoors().m_82520_(0, 1.0, 0), 1.0F, 1.0F);
        StoryAudio.at(player, StorySound.UNKNOWN_SHRIEK, frontOfDoors().m_82520_(0, 1.4, 0), 1.0F, 0.8F);
        session.sendStateTo(player,
                new S2CClientStatePacket(ClientMode.JUMPSCARE, BURST_TICKS, Apparition.CLOSET_BURST, true, true));
        // Damage comes before the Peer is released.
        StoryDamage.maul(player, ModKeys.UNKNOWN_DAMAGE, BURST_LEAVES_HEALTH);
        StoryEntities.release(peer);
        peer = null;

        if (session.county.chain != null) {
            session.county.chain.onClosetDone(player, story, session, false);
        }
    }

    private void fadePeer(StorySession session) {
        if (peer != null) {
            session.manual.fadeOut(peer, peer.m_9236_().m_46467_());
            peer = null;
        }
    }

    /** Lets the player out of the closet. */
    private void leave(ServerPlayer player, StorySession session) {
        alone(() -> StoryAudio.stop(player, StorySound.HEARTBEAT));
        StoryAudio.stop(player, StorySound.CLOSET_BANGING);
        StoryEntities.release(peer);
        peer = null;
        Vec3 out = ClosetBlock.exitSpot(closet, facing);
        // A dead player is not teleported; the state is still cleared and the closet unregistered.
        if (player.m_6084_()) {
            player.m_8999_(player.m_284548_(), out.f_82479_, out.f_82480_, out.f_82481_, facing.m_122435_(), 0.0F);
        }
        session.sendStateTo(player, S2CClientStatePacket.NONE);
        // After this the player can enter a closet again through tryEnter.
        session.county.setCloset(player, null);
        StoryAudio.vanillaAt(player, SoundEvents.f_12627_, Vec3.m_82512_(closet), 0.8F, 0.8F);
    }

    /**
     * Releases only the Peer; sounds, client state and the county entry are left as they are.
     */
    public void dispose() {
        StoryEntities.release(peer);
        peer = null;
    }

    /** C2S entry point: a client reports on the closet game. */
    public static void onClientReport(ServerPlayer player, C2SClosetPacket.Action action) {
        // Reports from non-story players, or from players not hiding, are dropped.
        if (!StoryManager.isStoryPlayer(player)) {
            return;
        }
        StorySession session = StoryManager.session(player);
        ClosetHide hide = session.county.closet(player);
        if (hide != null) {
            hide.onClientReport(player, StoryManager.story(player), session, action);
        }
    }

    private static void alone(Runnable action) {
        StoryGroups.personal(action);
    }
}
