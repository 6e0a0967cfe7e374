/*
 * Tests the Unknown's sightings in the overworld. Each test starts from a fresh game forced into
 * phase three at night, with the player's story session at hand. The session's director holds the
 * current sighting. The tests either wait for the director to start one or start one by command,
 * then turn the player's view with lookAt and tick to watch the apparition notice, approach, choke
 * or flee. The last test logs in more players and reads their connections' packets to see which of
 * them are sent the entity.
 */
package com.quanevio.mulberry_county.story.unknown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionEntity;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.StoryGroups;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.story.StorySession;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Unknown's sightings come by night, notice the gaze, close in unwatched and flee the flashlight. */
class SightingsTest {
    @TempDir
    Path dir;
    StandInGame game;
    ServerPlayer p;
    ServerLevel level;
    StorySession session;

    @BeforeEach
    void nightInTheOpen() {
        game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        p = game.player();
        level = game.server().m_129783_();
        game.tick(25);
        // The phase is set directly, and 14000 ticks into the day gives the night that sightings
        // need.
        StoryManager.story(p).setPhase(StoryPhase.PHASE_3, 0);
        level.m_8615_(14000);
        session = StoryManager.session(p);
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void aNightSightingNoticesTheGazeClosesInAndChokesUpClose() {
        // Left alone at night in the open, the director brings one on its own.
        for (int t = 0; t < 4000 && !session.director.isActive(); t++) game.tick();
        ApparitionEntity seen = session.director.current().entity();
        assertTrue(StoryEntities.isOwned(seen) && seen.m_9236_() == level);
        assertEquals(p.m_20148_(), seen.getTarget());
        // Dismissing removes the entity at once, before the commanded sighting starts.
        session.director.dismissNow();
        assertTrue(seen.m_213877_());

        // The field figure: noticed when looked at, it steps nearer while unwatched.
        assertEquals(1, game.command("/mulberrycounty:sighting field"));
        ApparitionEntity figure = session.director.current().entity();
        // Looking one block above the figure's position counts as looking at it, and one tick is
        // enough for the story flag and the line.
        lookAt(figure.m_20182_().m_82520_(0, 1, 0));
        game.tick();
        assertTrue(StoryManager.story(p).fieldFigureSeen);
        assertEquals("you.mulberry_county.who_is_that", ClientStory.line.getString());
        double far = figure.m_20270_(p);
        // The aim point is on the far side of the eyes from the figure, so the player looks away
        // and the figure is unwatched.
        lookAt(p.m_146892_().m_82549_(p.m_146892_().m_82546_(figure.m_20182_())));
        game.tick(101);
        // 101 unwatched ticks bring the figure 8 blocks nearer, to within half a block.
        assertEquals(far - 8, figure.m_20270_(p), 0.5);
        // Walked up to within 18 blocks: it chokes, splits into spine columns and is gone.
        Vec3 near = figure.m_20182_().m_82549_(p.m_20182_().m_82546_(figure.m_20182_()).m_82541_().m_82490_(15));
        p.m_8999_(level, near.f_82479_, near.f_82480_, near.f_82481_, 0, 0);
        game.tick();
        assertEquals(Apparition.FIELD_CHOKING, figure.getApparition());
        BlockPos at = figure.m_20183_();
        game.tick(70);
        int columns = 0;
        // Counts spine columns in a 9 by 7 by 9 box, 567 positions around where the figure stood,
        // 70 ticks after the choking began; 15 more ticks then remove the figure and end the
        // sighting.
        for (BlockPos b : BlockPos.m_121940_(at.m_7918_(-4, -2, -4), at.m_7918_(4, 4, 4))) {
            if (level.m_8055_(b).m_60713_(ModBlocks.SPINE_COLUMN.get())) columns++;
        }
        assertTrue(columns > 0);
        game.tick(15);
        assertTrue(figure.m_213877_());
        assertFalse(session.director.isActive());
    }

    @Test
    void theFlashlightBeamHeldOnItMakesItFlee() {
        ItemStack light = new ItemStack(ModItems.FLASHLIGHT.get());
        p.m_21008_(InteractionHand.MAIN_HAND, light);
        // The flashlight is switched on by using it before the crawler appears.
        p.f_8941_.m_6261_(p, level, light, InteractionHand.MAIN_HAND);
        assertEquals(1, game.command("/mulberrycounty:sighting crawler"));
        AmbientAppearance crawler = session.director.current();
        ApparitionEntity entity = crawler.entity();
        // Up to 6 ticks of aiming at the centre of the visual shown to the player's eyes; the beam
        // has to rest on it for the crawler to react.
        for (int t = 0; t < 6 && !crawler.hasReacted(); t++) {
            lookAt(entity.visualFor(p.m_146892_()).center());
            game.tick();
        }
        assertTrue(crawler.hasReacted());
        assertEquals(ApparitionAnim.FLEE, entity.getAnim());
        // 12 ticks after fleeing, the entity is removed and the director has no active sighting.
        game.tick(12);
        assertTrue(entity.m_213877_());
        assertFalse(session.director.isActive());
    }

    @Test
    void aTargetedApparitionIsSentOnlyToItsTargetsGroup() {
        // Friend stays in the target's group, while Stranger is moved to a group named elsewhere.
        ServerPlayer friend = game.login("Friend");
        ServerPlayer stranger = game.login("Stranger");
        StoryGroups.join(stranger, "elsewhere");
        assertEquals(1, game.command("/mulberrycounty:sighting field"));
        ApparitionEntity figure = session.director.current().entity();
        track();
        assertTrue(sent(friend, figure));
        assertFalse(sent(stranger, figure));
        // With its target gone, the others may see it too; once dismissed it is taken away.
        game.logout(p);
        track();
        assertTrue(sent(stranger, figure));
        session.director.dismissNow();
        track();
        assertTrue(friend.f_8906_.takePackets().stream().anyMatch(packet ->
                packet instanceof ClientboundRemoveEntitiesPacket remove && remove.id() == figure.m_19879_()));
    }

    /** A tick: the level's entity tracker runs in it. */
    private void track() {
        game.tick();
    }

    /** Whether the player's connection got the entity's spawn packet since the last look. */
    private static boolean sent(ServerPlayer player, ApparitionEntity entity) {
        // The packet's entity is compared by object identity, so only a spawn of this exact figure
        // counts.
        return player.f_8906_.takePackets().stream().anyMatch(packet ->
                packet instanceof NetworkHooks.SpawnEntity spawn && spawn.entity() == entity);
    }

    /** Turns the local player to look at the point, as the mouse would. */
    private void lookAt(Vec3 target) {
        // Yaw is atan2(-dx, dz) and pitch is minus the angle above the horizontal; for example, a
        // target 1 up and 1 across gives pitch -45.
        Vec3 d = target.m_82546_(p.m_146892_());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        // The current position is passed back unchanged, so only the view turns.
        p.m_8999_(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), yaw, pitch);
    }
}
