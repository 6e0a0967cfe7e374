/*
 * Starts a county world and watches what ClientStory and ClientWorldInfo hold as the story plays.
 * It checks that the story overlay is registered under the story id, that lines expire on their
 * own timer even with the HUD hidden, and that the broadcast photo texture gets loaded. After the
 * world stops, it dismisses the warning, renders the title screen once and checks that the logo
 * texture appears only after that render.
 */
package com.quanevio.mulberry_county.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.MulberryCounty;
import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.client.ClientWorldInfo;
import com.quanevio.mulberry_county.client.TitleLogo;
import com.quanevio.mulberry_county.client.sound.MusicPlaylist;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.story.StoryText;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.StandInGame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The story overlays render each frame from what ClientStory holds; the logo shows on the title screen. */
class StoryOverlayTest {
    @TempDir
    static Path dir;

    @Test
    void overlaysShowAndExpireWhatTheServerSent() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        Minecraft mc = Minecraft.m_91087_();
        TextureManager textures = mc.m_91097_();
        // The registered overlay under the mod's story id must be the very StoryOverlay.INSTANCE
        // object.
        assertSame(StoryOverlay.INSTANCE, Minecraft.standInOverlays().get(MulberryCounty.id("story")));
        game.tick(20);
        // The opening line holds the music while it shows; the overlay clears it when its time is up.
        assertNotNull(ClientStory.line);
        // While the opening line shows, the playlist's hold reason is message; 200 ticks later
        // both the line and the hold are gone.
        assertEquals("message", MusicPlaylist.holdReason());
        game.tick(200);
        assertNull(ClientStory.line);
        assertNull(MusicPlaylist.holdReason());
        // By then the client has an objective and a non-empty set of markers with a range above
        // zero.
        assertNotNull(ClientStory.objective);
        assertFalse(ClientWorldInfo.markers.isEmpty());
        assertTrue(ClientWorldInfo.markerRange > 0);

        game.command("/mulberrycounty:broadcast");
        game.tick(70);
        assertEquals(ClientMode.BROADCAST, ClientStory.mode);
        // A non-null result during the broadcast shows the broadcast photo texture has been
        // loaded.
        assertNotNull(textures.m_174786_(CountyOverlay.BROADCAST_PHOTO, null));
        // With the HUD hidden (F1) the overlay is still called: a line shown during the broadcast goes on time.
        mc.f_91066_.f_92062_ = true;
        StoryText.you(game.player(), StoryText.POWER_OUT);
        // The line is still up after 90 ticks and gone 15 ticks later, so its timer ran while the
        // HUD was hidden.
        game.tick(90);
        assertNotNull(ClientStory.line);
        game.tick(15);
        assertNull(ClientStory.line);
        mc.f_91066_.f_92062_ = false;

        game.stop();
        // Back on the title screen, once the warning in front of it is dismissed.
        assertTrue(mc.standInPress("gui.mulberry_county.warning.ok"));
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
        // The logo is null before the first render and present after it, so it is loaded on first
        // use.
        assertNull(textures.m_174786_(TitleLogo.LOGO, null));
        mc.standInRender();
        assertNotNull(textures.m_174786_(TitleLogo.LOGO, null));
    }
}
