/*
 * Starts the two phase 5 events at the farmhouse and checks the entity each one places in a box
 * around the house. The setup ticks twenty times, then sets the time given in its comment, so the
 * commands run at the hours they need. The session is disposed after the window face, so the old
 * man command starts on a clear session.
 */
package com.quanevio.mulberry_county.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.OldManEntity;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.world.county.CountyWorld;
import com.quanevio.mulberry_county.world.county.Farm;
import java.util.List;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The unknown_window and old_man commands start the phase 5 events at the farmhouse, at night. */
class Phase5CommandsTest extends CommandTestGame {
    static ServerLevel level;

    @BeforeAll
    static void start() {
        start(StandInGame.COUNTY);
        level = game.server().m_129783_();
        game.tick(20);
        level.m_8615_(22_100); // unknown hours, after the evening broadcast's window
    }

    @Test
    void phase5KnobsStartAtTheHouse() {
        StorySession session = StoryManager.session(dev);
        Farm farm = CountyWorld.farm(game.server());
        // The box spans the farm from offset (-2, -2, -2) to three blocks past the house's X and Z
        // size, up to height 14, so entities standing around the walls are counted too.
        AABB house = new AABB(farm.at(-2, -2, -2), farm.at(Farm.HOUSE_X + 3, 14, Farm.HOUSE_Z + 3));

        assertEquals("1 commands.mulberry_county.unknown_window.started", run("/mulberrycounty:unknown_window"));
        game.tick(31);
        // After 31 ticks, exactly one UnknownEntity of the window face kind must be inside that
        // box.
        assertEquals(1, level.m_6443_(UnknownEntity.class, house,
                u -> u.getApparition() == Apparition.UNKNOWN_WINDOW_FACE).size(), "a face at a window");
        session.dispose();

        assertEquals("1 commands.mulberry_county.old_man.started", run("/mulberrycounty:old_man"));
        List<OldManEntity> oldMen = level.m_6443_(OldManEntity.class, house, e -> true);
        assertEquals(1, oldMen.size());
        // The old man appears at once, within 3 blocks of the front door's centre, and the client
        // switches to the knocking mode in the same step.
        assertTrue(oldMen.get(0).m_20182_().m_82554_(farm.center(Farm.FRONT_DOOR)) < 3, "he stands at the front door");
        assertEquals(ClientMode.OLD_MAN_KNOCKING, ClientStory.mode);
    }
}
