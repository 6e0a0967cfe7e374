// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.ChannelHooks;
import net.minecraftforge.network.NetworkHooks;

/**
 * The client: its level, player, options, screen, font, sounds and textures, and the hooks the
 * stand-in's game calls to join it to a server player, tick it, draw a frame and leave.
 */
public class Minecraft {
    /** What the mods registered through the client mod-bus events (posted by the loader after client setup). */
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();

    static {
        StandInLoader.CLIENT_MOD_EVENTS.add(() -> new EntityRenderersEvent.RegisterRenderers(ENTITY_RENDERERS, BLOCK_ENTITY_RENDERERS));
        StandInLoader.CLIENT_MOD_EVENTS.add(() -> new RegisterGuiOverlaysEvent(OVERLAYS));
    }

    private static volatile Minecraft instance;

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

    private final ResourceManager resourceManager = ResourceManager.ofClasspath("assets");
    private final SoundManager soundManager = new SoundManager(resourceManager);
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private final ForgeGui gui = new ForgeGui(this);
    @Nullable
    private ClientPacketListener connection;
    /** The entities of the client level, by id, as the server's entity packets bring and take them. */
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /** The server player this client plays as, looked up by UUID so a respawned player is followed. */
    private Supplier<ServerPlayer> serverPlayer = () -> null;
    @Nullable
    private StandInGame game;
    /** The GUI-scaled window size: 854 x 480 at GUI scale 2; the mouse is outside it. */
    private static final int guiWidth = 427;
    private static final int guiHeight = 240;
    private static final int mouseX = -1;
    private static final int mouseY = -1;

    private Minecraft() {
        BlockEntityRendererProvider.Context beContext = new BlockEntityRendererProvider.Context(new BlockRenderDispatcher());
        EntityRendererProvider.Context entityContext = new EntityRendererProvider.Context(entityRenderDispatcher);
        ENTITY_RENDERERS.forEach((type, provider) -> entityRenderers.put(type, provider.m_174009_(entityContext)));
        BLOCK_ENTITY_RENDERERS.forEach((type, provider) -> blockEntityRenderers.put(type, provider.m_173570_(beContext)));
    }

    /**
     * This JVM's client. Running as the client (once the mods are loaded) it is made on first use and
     * opens on the title screen; on a dedicated server there is none.
     */
    public static Minecraft m_91087_() {
        if (instance == null && FMLEnvironment.dist == Dist.CLIENT && !StandInLoader.mods().isEmpty()) {
            synchronized (Minecraft.class) {
                if (instance == null) {
                    instance = new Minecraft();
                    instance.m_91152_(null);
                }
            }
        }
        return instance;
    }

    /** The renderer made for an entity type from what the mods registered, or null. */
    @Nullable
    public EntityRenderer<?> standInRenderer(EntityType<?> type) {
        return entityRenderers.get(type);
    }

    @Nullable
    public BlockEntityRenderer<?> standInRenderer(BlockEntityType<?> type) {
        return blockEntityRenderers.get(type);
    }

    /** The overlays the mods registered, drawn each frame in this order. */
    public static Map<ResourceLocation, IGuiOverlay> standInOverlays() {
        return java.util.Collections.unmodifiableMap(OVERLAYS);
    }

    // ---- screens

    /**
     * Opens a screen in place of the current one (null closes it; without a level that shows the
     * title screen). ScreenEvent.Opening may swap or cancel it; the old screen gets Closing.
     */
    public void m_91152_(@Nullable Screen screen) {
        // Minecraft also opens a death screen, or respawns, when null is set while the player is
        // dead, which this stub never does.
        if (screen == null && f_91073_ == null) {
            screen = new TitleScreen();
        }
        Screen old = f_91080_;
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(old, screen);
            if (post(opening)) return;
            screen = opening.getNewScreen();
        }
        if (old != null && screen != old) {
            post(new ScreenEvent.Closing(old));
            old.removed();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, guiWidth, guiHeight);
        }
    }

    /** The host's click on the current screen's active button whose label has this translation key (or text). */
    public boolean standInPress(String label) {
        Screen screen = f_91080_;
        if (screen == null) return false;
        for (AbstractWidget widget : screen.m_6702_()) {
            Component message = widget.getMessage();
            if (widget instanceof Button && widget.f_93623_ && widget.visible
                    && (label.equals(message.key()) || label.equals(message.getString()))) {
                return screen.m_6375_(widget.centerX(), widget.centerY(), 0);
            }
        }
        return false;
    }

    /**
     * The host's press of the attack or use key with nothing open: Forge's InteractionKeyMappingTriggered,
     * then, unless it was canceled, the server's side of the click (a use at what the player looks at,
     * or an attack on the entity or block there). Whether the click went through.
     */
    public boolean standInClick(boolean attack) {
        ServerPlayer player = serverPlayer.get();
        if (f_91074_ == null || player == null || f_91080_ != null) return false;
        // Minecraft's use key tries the main hand and then the off hand, after its use delay,
        // while this stub posts the event once, for the main hand only.
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(attack ? 0 : 1,
                attack ? f_91066_.f_92096_ : f_91066_.f_92095_, InteractionHand.MAIN_HAND);
        if (post(event)) return false;
        if (!attack) {
            boolean consumed = player.f_8941_.rightClick().m_19077_();
            // Unless a block took the click, the client's own part of using a writable book: its editing screen opens.
            ItemStack held = f_91074_.m_21205_();
            if (!consumed && held.m_150930_(Items.f_42614_)) m_91152_(new BookEditScreen(f_91074_, held, InteractionHand.MAIN_HAND));
        } else {
            player.f_8941_.leftClick();
        }
        return true;
    }

    /** The game is paused while a screen that pauses is open over a level. */
    public boolean m_91104_() {
        // Minecraft pauses only a single-player game that is not opened to LAN, and sets the flag
        // once per frame, while this stub computes it on each call from the level and screen
        // alone.
        return f_91073_ != null && f_91080_ != null && f_91080_.m_7043_();
    }

    // ---- joining, ticking, drawing and leaving (called by the stand-in's game)

    /** The client joins as this server player: a local player in a client copy of its level. */
    public void standInJoin(ServerPlayer player) {
        UUID id = player.m_20148_();
        MinecraftServer server = player.m_20194_();
        serverPlayer = () -> server == null ? null : server.m_6846_().m_11259_(id);
        ChannelHooks.localPlayer = serverPlayer;
        connection = new ClientPacketListener();
        f_91073_ = new ClientLevel(player.m_9236_());
        f_91074_ = new LocalPlayer(f_91073_, player);
        entities.clear();
        m_91152_(null);
        post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
    }

    /** The player went into another level: a new client level for it. */
    public void standInChangeLevel(ServerPlayer player) {
        if (f_91074_ == null) return;
        f_91073_ = new ClientLevel(player.m_9236_());
        f_91074_.setLevel(f_91073_);
        entities.clear();
        f_91074_.mirror(player);
    }

    public void standInTick() {
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        ServerPlayer player = serverPlayer.get();
        if (f_91073_ != null && f_91074_ != null && player != null) {
            if (player.m_9236_().m_46472_() != f_91073_.m_46472_()) standInChangeLevel(player);
            receivePackets(player);
            f_91074_.mirror(player);
            f_91073_.standInTick(player.m_9236_());
            if (!m_91104_()) f_91074_.standInTick(f_91066_);
            f_91077_ = pick(f_91074_);
        }
        soundManager.tick();
        post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: the level with its entity and block entity renderers, the HUD overlays, then the screen. */
    public void standInRender() {
        // Minecraft passes the part of a tick elapsed at this frame, but here it is always 0, so
        // no position or rotation is interpolated.
        float partialTick = 0.0F;
        GuiGraphics g = new GuiGraphics(this, renderBuffers.m_110104_());
        ServerPlayer player = serverPlayer.get();
        if (f_91073_ != null && f_91074_ != null && player != null) {
            renderLevel(partialTick);
            // Called with the HUD hidden (F1) too: each overlay decides for itself what it draws then.
            for (IGuiOverlay overlay : OVERLAYS.values()) overlay.render(gui, g, partialTick, guiWidth, guiHeight);
        }
        if (f_91080_ != null) {
            f_91080_.m_88315_(g, mouseX, mouseY, partialTick);
            post(new ScreenEvent.Render.Post(f_91080_, g, mouseX, mouseY, partialTick));
        }
        g.m_280262_();
    }

    /** The client leaves the server: logged out, no level, player or connection; the title screen shows. */
    public void standInLeave() {
        if (f_91074_ == null) return;
        post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        soundManager.stopAll();
        f_91073_ = null;
        f_91074_ = null;
        f_91077_ = null;
        connection = null;
        entities.clear();
        game = null;
        serverPlayer = () -> null;
        ChannelHooks.localPlayer = () -> null;
        m_91152_(null);
    }

    /** Chat or action-bar text from the server: printed as one line (translatable text as key[arguments]). */
    public void standInReceive(Component text, boolean actionBar) {
        String line = text.toString().replace('\n', ' ');
        // Minecraft puts chat into the chat window and shows action-bar text above the hotbar,
        // while this stub only prints a line to standard output.
        System.out.println((actionBar ? "[Action bar] " : "[Chat] ") + line);
    }

    /** The integrated game started from the create-world screen, while it runs. */
    @Nullable
    public StandInGame standInGame() {
        return game;
    }

    public void standInSetGame(@Nullable StandInGame game) {
        this.game = game;
    }

    private void receivePackets(ServerPlayer player) {
        if (player.f_8906_ == null) return;
        for (Packet<?> packet : player.f_8906_.takePackets()) {
            if (packet instanceof ClientboundSoundPacket sound) {
                soundManager.m_120367_(new SimpleSoundInstance(sound.sound().m_203334_(), sound.source(), sound.volume(),
                        sound.pitch(), RandomSource.m_216335_(sound.seed()), false, 0, SoundInstance.Attenuation.LINEAR,
                        sound.x(), sound.y(), sound.z(), false));
            } else if (packet instanceof ClientboundBlockEntityDataPacket data) {
                BlockEntity be = f_91073_.m_7702_(data.blockEntity().m_58899_());
                if (be != null) be.handleUpdateTag(data.tag());
            } else if (packet instanceof ClientboundLevelChunkWithLightPacket chunk) {
                f_91073_.standInReplaceChunk(chunk.chunk());
            } else if (packet instanceof ClientboundAddEntityPacket add) {
                addEntity(add.entity());
            } else if (packet instanceof NetworkHooks.SpawnEntity spawn) {
                addEntity(spawn.entity());
            } else if (packet instanceof ClientboundRemoveEntitiesPacket remove) {
                entities.remove(remove.id());
            }
        }
    }

    /** An entity the server sent: shown while it is in the client's level (one sent before a change of level is not). */
    private void addEntity(Entity entity) {
        if (entity.m_9236_().m_46472_() == f_91073_.m_46472_()) entities.put(entity.m_19879_(), entity);
    }

    /** What the player looks at: the first block along the look within reach (a miss past it). */
    private HitResult pick(LocalPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 to = eye.m_82549_(player.m_20154_().m_82490_(player.m_7500_() ? 5.0 : 4.5));
        // Minecraft also traces entities along the look and returns one nearer than the block,
        // while this stub never gives an entity hit.
        return f_91073_.m_45547_(new ClipContext(eye, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderLevel(float partialTick) {
        LocalPlayer player = f_91074_;
        Camera camera = entityRenderDispatcher.f_114358_;
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick,
                player.m_146908_(), player.m_146909_(), 0.0F);
        post(angles);
        camera.set(player.m_146892_(), angles.getYaw(), angles.getPitch(), angles.getRoll());
        Vec3 cam = camera.m_90583_();
        PoseStack pose = new PoseStack();
        Frustum frustum = new Frustum();
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        // Minecraft sizes an entity's render distance by its bounding box and asks each block
        // entity renderer for its view distance, while this stub uses a fixed 64 blocks for both
        // and skips the frustum test for block entities.
        double range = 64.0;
        for (Entity entity : List.copyOf(entities.values())) {
            EntityRenderer renderer = entityRenderers.get(entity.m_6095_());
            if (renderer == null || entity.m_20182_().m_82554_(cam) > range
                    || !renderer.m_5523_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            pose.m_85836_();
            pose.m_85837_(entity.m_20185_() - cam.f_82479_, entity.m_20186_() - cam.f_82480_, entity.m_20189_() - cam.f_82481_);
            renderer.m_7392_(entity, entity.m_146908_(), partialTick, pose, buffers, light(entity.m_20183_()));
            pose.m_85849_();
        }
        for (BlockEntity be : List.copyOf(f_91073_.blockEntities())) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(be.m_58903_());
            BlockPos pos = be.m_58899_();
            if (renderer == null || Vec3.m_82512_(pos).m_82554_(cam) > range) continue;
            pose.m_85836_();
            pose.m_85837_(pos.m_123341_() - cam.f_82479_, pos.m_123342_() - cam.f_82480_, pos.m_123343_() - cam.f_82481_);
            renderer.m_6922_(be, partialTick, pose, buffers, light(pos), OverlayTexture.f_118083_);
            pose.m_85849_();
        }
        // Forge posts this event at each stage of drawing the level, while this stub posts only
        // the after-particles stage.
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick, camera));
        buffers.m_109911_();
    }

    private int light(BlockPos pos) {
        return LightTexture.m_109885_(f_91073_.m_45517_(LightLayer.BLOCK, pos), f_91073_.m_45517_(LightLayer.SKY, pos));
    }

    private static boolean post(net.minecraftforge.eventbus.api.Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    // ---- what the mod reaches through the client

    @Nullable
    public ClientPacketListener m_91403_() {
        return connection;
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
