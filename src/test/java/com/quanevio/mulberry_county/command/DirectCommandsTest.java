/*
 * Tests the commands that start one effect directly on a county world: a phone call, four numbered
 * sounds and the sightings. Each is judged by the sound counts, the phone's state or the kind of
 * entity that appears. All three tests share the game, level and session, and each sets the time
 * and player position it needs. The sightings test shapes its own terrain far from the farm, a
 * wood and an underground hall, so each kind has the surroundings it is spawned in.
 */
package com.quanevio.mulberry_county.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.StorySound;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.story.county.Phone;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The phone_call, sound and sighting commands on a Mulberry County world. */
class DirectCommandsTest extends CommandTestGame {
    static ServerLevel level;
    static StorySession session;

    @BeforeAll
    static void start() {
        start(StandInGame.COUNTY);
        level = game.server().m_129783_();
        session = StoryManager.session(dev);
        game.tick(20); // on the couch, indoors
    }

    /** The spot of a sighting is random: like a director, try again while there is no room. */
    static Apparition sighting(String kind) {
        String reply = "";
        for (int i = 0; i < 20 && !reply.equals("1 commands.mulberry_county.sighting.started"); i++) {
            reply = run("/mulberrycounty:sighting " + kind);
        }
        assertEquals("1 commands.mulberry_county.sighting.started", reply, kind);
        List<UnknownEntity> seen = level.m_6443_(UnknownEntity.class, dev.m_20191_().m_82400_(64), u -> !u.m_213877_());
        assertEquals(1, seen.size(), kind);
        session.dispose();
        return seen.get(0).getApparition();
    }

    /**
     * Ticks once after the move so the chunks are loaded before the next command looks at blocks
     * there.
     */
    static void moveTo(double x, double y, double z, float yaw) {
        dev.m_8999_(level, x, y, z, yaw, 0f);
        game.tick(); // the chunks around the player load
    }

    @Test
    void phoneCallRingsTheFarmPhone() {
        level.m_8615_(1_000);
        long rings = plays(StorySound.PHONE_RING);
        // A known caller name sets that call, rings the phone and plays one more ring.
        assertEquals("1 commands.mulberry_county.phone_call.started", run("/mulberrycounty:phone_call benson"));
        assertEquals(Phone.Call.BENSON, session.county.phone.call());
        assertTrue(session.county.phone.isRinging());
        assertEquals(rings + 1, plays(StorySound.PHONE_RING));
        session.dispose();
        // A name that does not match benson still starts a call, with BREATHING as the call.
        assertEquals("1 commands.mulberry_county.phone_call.started", run("/mulberrycounty:phone_call bensen"));
        assertEquals(Phone.Call.BREATHING, session.county.phone.call());
        session.dispose();
    }

    @Test
    void soundPlaysOneOfFourIndoors() {
        // Places the player at the centre of the couch block, indoors, before the numbered sounds
        // are played.
        BlockPos couch = CountyWorld.farm(game.server()).at(Farm.COUCH_SPOT);
        moveTo(couch.m_123341_() + 0.5, couch.m_123342_(), couch.m_123343_() + 0.5, 0f);
        long knocks = plays(StorySound.KNOCK), whispers = plays(StorySound.WHISPER), creaks = plays(StorySound.CREAK);
        // Sounds 1 and 2 play a knock and a whisper at once; 3 plays two creaks within 15 ticks,
        // and 0 plays four more over 30 ticks, so the creak count ends six above where it started.
        assertEquals("1 commands.mulberry_county.sound.played", run("/mulberrycounty:sound 1"));
        assertEquals(knocks + 1, plays(StorySound.KNOCK));
        assertEquals("1 commands.mulberry_county.sound.played", run("/mulberrycounty:sound 2"));
        assertEquals(whispers + 1, plays(StorySound.WHISPER));
        assertEquals("1 commands.mulberry_county.sound.played", run("/mulberrycounty:sound 3"));
        game.tick(15);
        assertEquals(creaks + 2, plays(StorySound.CREAK), "two creaks overhead");
        assertEquals("1 commands.mulberry_county.sound.played", run("/mulberrycounty:sound 0"));
        game.tick(30);
        assertEquals(creaks + 6, plays(StorySound.CREAK), "four creaking steps from behind");
    }

    @Test
    void sightingSpawnsTheNamedKind() {
        level.m_8615_(22_100); // unknown hours, after the evening broadcast's window
        moveTo(300.5, 65, 300.5, 0f);
        // On open ground at (300.5, 65, 300.5), the close sighting gives UNKNOWN_FULL_BODY.
        assertEquals(Apparition.UNKNOWN_FULL_BODY, sighting("close"));

        // A wood of bare trunks around a clearing.
        BlockPos wood = new BlockPos(500, 65, 500);
        // Trunks six blocks tall stand on a 5-block grid wherever the distance from the centre is
        // 12 to 62. At (5, 5) the distance is about 7.1, so the spot stays clear; at (10, 10) it
        // is about 14.1, so a trunk stands; at (60, 60) it is about 84.9, clear again. This leaves
        // a ring of wood around an open clearing.
        for (int dx = -60; dx <= 60; dx += 5) {
            for (int dz = -60; dz <= 60; dz += 5) {
                double d = Math.sqrt(dx * dx + dz * dz);
                for (int y = 0; y < 6 && d >= 12 && d <= 62; y++) level.m_7731_(wood.m_7918_(dx, y, dz), Blocks.f_49999_.m_49966_(), 3);
            }
        }
        moveTo(500.5, 65, 500.5, 0f);
        assertEquals(Apparition.TALL_UNKNOWN, sighting("tall"));

        // In the hall, back to the open front door.
        Farm farm = CountyWorld.farm(game.server());
        BlockPos door = farm.frontDoor();
        // The front door's state is rewritten with that property set to true, leaving the doorway
        // open behind the player, who then stands in the hall at farm offset (10, 1, 8) facing
        // 180.
        level.m_7731_(door, level.m_8055_(door).m_61124_(DoorBlock.f_52727_, true), 10);
        BlockPos hall = farm.at(10, 1, 8);
        moveTo(hall.m_123341_() + 0.5, hall.m_123342_(), hall.m_123343_() + 0.5, 180f);
        assertEquals(Apparition.UNKNOWN_FRONT, sighting("doorway"));

        // By day, only the cave kind: a dark hall with pillars, deep under the fields.
        level.m_8615_(1_000);
        BlockPos cave = new BlockPos(800, 30, 800);
        // Rewrites a 37 by 37 area, four blocks high, around (800, 30, 800). A pillar stands where
        // both offsets are multiples of 3 and their absolute sum is at least 6, so (3, 3) and (0,
        // 6) are pillars while (0, 3) and the centre stay open for the player. Java's -3 % 3 is 0,
        // so the grid holds on both sides of the centre.
        for (BlockPos p : BlockPos.m_121940_(cave.m_7918_(-18, 0, -18), cave.m_7918_(18, 3, 18))) {
            int dx = p.m_123341_() - 800, dz = p.m_123343_() - 800;
            boolean pillar = dx % 3 == 0 && dz % 3 == 0 && Math.abs(dx) + Math.abs(dz) >= 6;
            level.m_7731_(p, pillar ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        }
        moveTo(800.5, 30, 800.5, 0f);
        // At the time value set above, close is refused with the unknown_window key, while cave
        // still starts.
        assertEquals("0 commands.mulberry_county.unknown_window.not_night", run("/mulberrycounty:sighting close"));
        assertEquals(Apparition.UNKNOWN_TREE, sighting("cave"));
    }
}
