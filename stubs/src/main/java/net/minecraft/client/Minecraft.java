// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

/** The client: its level, player, options, screen, font, sounds and textures. */
public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public Screen f_91080_;
    @Nullable
    public HitResult f_91077_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();

    private final ResourceManager resourceManager;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final TextureManager textureManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    @Nullable
    private ClientPacketListener connection;
    /** The GUI-scaled window size: 854 x 480 at GUI scale 2. */
    private final int guiWidth = 427;
    private final int guiHeight = 240;

    public Minecraft(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        this.textureManager = new TextureManager(resourceManager);
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * Opens a screen in place of the current one (null closes it). Without a level, closing the
     * screen shows the title screen.
     */
    public void m_91152_(@Nullable Screen screen) {
        if (screen == null && f_91073_ == null) {
            screen = new TitleScreen();
        }
        Screen old = f_91080_;
        if (old != null && screen != old) {
            old.removed();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, guiWidth, guiHeight);
        }
    }

    /** The game is paused while a screen that pauses is open. */
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    @Nullable
    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

}
