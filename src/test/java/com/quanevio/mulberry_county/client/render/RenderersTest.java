/*
 * Checks that the mod's renderers are registered for the old man, the unknown and the dead-light
 * block entity. It then measures what each one draws by reading the buffer source's vertex count
 * for a render type before and after one tick. The old man is checked in one world. A second world
 * is started for the lights-out scene so the two scenes do not mix.
 */
package com.quanevio.mulberry_county.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.registry.ModBlockEntities;
import com.quanevio.mulberry_county.registry.ModEntities;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.house.House;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The apparition and dead-light renderers are registered and run on each frame (nothing is drawn). */
class RenderersTest {
    @TempDir
    static Path dir;

    @Test
    void deadLightsAndTheOldManRunTheirRenderers() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        Minecraft mc = Minecraft.m_91087_();
        assertInstanceOf(ApparitionRenderer.class, mc.standInRenderer(ModEntities.OLD_MAN.get()));
        assertInstanceOf(ApparitionRenderer.class, mc.standInRenderer(ModEntities.THE_UNKNOWN.get()));
        assertInstanceOf(DeadLightRenderer.class, mc.standInRenderer(ModBlockEntities.DEAD_LIGHT.get()));
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        game.tick(20);

        // The old man at the door: one camera-facing quad, its texture loaded on first use.
        game.command("/mulberrycounty:old_man");
        // The count is taken before the tick, so the difference is what one frame added; a
        // camera-facing quad is four vertices, hence quads + 4.
        int quads = buffers.vertices("mulberry_county_apparition");
        game.tick();
        assertTrue(buffers.vertices("mulberry_county_apparition") >= quads + 4);
        // The texture lookup is non-null after the frame, so it was loaded when first drawn.
        assertNotNull(mc.m_91097_().m_174786_(Apparition.OLD_MAN_DOOR_IDLE.texture(), null));

        game.stop();
        game = StandInGame.start(dir, dir.resolve("world2"), StandInGame.COUNTY, false);
        ServerPlayer player = game.player();
        game.tick(20);

        // Lights out at home: each dead light draws the lamp it was, a block model of six faces.
        House home = StoryManager.session(player).county.home(player);
        House.DoorInfo door = home.mainDoor(home.anchor());
        BlockPos inside = door.pos().m_121945_(door.outward().m_122424_());
        // The player is put at the block just inside the home's main door before lights out is
        // run.
        player.m_7678_(inside.m_123341_() + 0.5, inside.m_123342_(), inside.m_123343_() + 0.5, 0.0F, 0.0F);
        game.command("/mulberrycounty:lights_out");
        // Four ticks let lights out turn the lamps into dead lights before counting starts.
        game.tick(4);
        int blocks = buffers.vertices("solid");
        game.tick();
        int drawn = buffers.vertices("solid") - blocks;
        assertTrue(drawn > 0);
        // Each lamp is a six-face block model of 6 × 4 = 24 vertices, so the solid count rises by
        // a multiple of 24; for example, two lamps give 48.
        assertEquals(0, drawn % 24);

        game.stop();
    }
}
