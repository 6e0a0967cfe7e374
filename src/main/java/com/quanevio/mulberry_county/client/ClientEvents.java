package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.client.gui.WorldChoiceScreen;
import com.quanevio.mulberry_county.client.sound.MusicPlaylist;
import com.quanevio.mulberry_county.client.sound.PlaylistSoundInstance;
import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.story.StoryInteraction;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.player.Input;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mulberry_county", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both phases. Without this check ClientStory would tick twice per
        // client tick.
        if (event.phase == TickEvent.Phase.END) {
            ClientStory.tick();
        }
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        MusicPlaylist.onJoin();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Story state is cleared on logout so none of it carries into the next world.
        ClientStory.reset();
    }

    /**
     * While in a world, vanilla music is silenced so only the playlist plays. Menu music
     * outside a world is left alone.
     */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // An earlier listener may already have cleared the sound.
        if (sound == null || sound.m_8070_() != SoundSource.MUSIC) return;
        // Playlist tracks are also music. They must pass here, or the playlist would silence
        // itself.
        if (sound instanceof PlaylistSoundInstance) return;
        // With no level loaded this is menu music, which is left to play.
        if (Minecraft.m_91087_().f_91073_ == null) return;
        event.setSound(null);
    }

    @SubscribeEvent
    public static void onStreamStarted(PlayStreamingSourceEvent event) {
        MusicPlaylist.onStreamStarted(event.getSound());
    }

    /**
     * Keeps the local player from sprinting unless the story, creative or spectator mode,
     * or the client config allows it.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // This fires for every living entity on the client, and only the local player is handled.
        if (event.getEntity() != mc.f_91074_ || mc.f_91074_ == null) {
            return;
        }

        // Any one of these conditions allows sprinting, so neither the key nor the sprint state is
        // touched.
        if (ClientStory.canSprint || mc.f_91074_.m_7500_()
                || mc.f_91074_.m_5833_() || ModConfigs.CLIENT.sprintAllowed.get()) {
            return;
        }

        KeyMapping sprint = mc.f_91066_.f_92091_;
        if (sprint.m_90857_()) {
            // Release the key unless toggle sprint is on.
            sprint.m_7249_(mc.f_91066_.m_231832_().m_231551_());
        }
        // Besides the key, a sprint already under way is ended.
        if (mc.f_91074_.m_20142_()) {
            mc.f_91074_.m_6858_(false);
        }
    }

    /** Clears all movement input while the story locks the player in place. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!ClientStory.lockMovement) {
            return;
        }
        Input input = event.getInput();
        // Both axes are zeroed and every input flag is cleared, so nothing from the keys reaches
        // the player this update.
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
    }

    /**
     * Cancels attack and use clicks, without a hand swing, while movement is locked or
     * while the old man is knocking and the click is forbidden.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        // && binds tighter than ||. A movement lock cancels every click, and the knocking rule
        // applies only in OLD_MAN_KNOCKING.
        if (ClientStory.lockMovement || ClientStory.mode == ClientMode.OLD_MAN_KNOCKING
                && knockingForbids(event)) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    /**
     * During the knocking, attacking blocks, placing blocks and using doors are forbidden.
     */
    private static boolean knockingForbids(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isAttack()) {
            // An attack is forbidden only when it hits a block. Attacks on anything else, a miss
            // included, go through.
            return Minecraft.m_91087_().f_91077_ instanceof BlockHitResult hit
                    && hit.m_6662_() == HitResult.Type.BLOCK;
        }
        if (!event.isUseItem()) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        // A held block item is forbidden whatever it points at. Otherwise a use is forbidden only
        // on a door.
        if (mc.f_91074_ != null && mc.f_91074_.m_21120_(event.getHand()).m_41720_() instanceof BlockItem) {
            return true;
        }
        return mc.f_91077_ instanceof BlockHitResult hit && mc.f_91073_ != null
                && StoryInteraction.isDoor(mc.f_91073_.m_8055_(hit.m_82425_()));
    }

    /**
     * Camera shake. Yaw, pitch and roll are nudged with overlapping sines at unrelated
     * frequencies so the motion does not visibly repeat.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float partial = (float) event.getPartialTick();
        // An intensity of zero or less leaves the camera angles untouched.
        float s = ClientStory.shakeIntensity(partial);
        if (s <= 0.0F) return;

        // Adding the partial tick keeps the shake smooth between ticks, e.g. tick 100 at partial
        // 0.5 gives t = 100.5.
        double t = ClientStory.clientTicks + partial;
        // The weights add up to 1.0 (0.55 + 0.30 + 0.15), so the yaw offset stays within ±s. Pitch
        // works the same way.
        float yaw = (float) (Math.sin(t * 1.73) * 0.55 + Math.sin(t * 3.71 + 1.3) * 0.30
                + Math.sin(t * 7.9 + 0.4) * 0.15);
        float pitch = (float) (Math.sin(t * 2.11 + 2.0) * 0.55 + Math.sin(t * 4.37 + 0.7) * 0.30
                + Math.sin(t * 9.3) * 0.15);
        // The roll weights also add up to 1.0, but roll is scaled by 0.6 below, so it stays within
        // ±0.6·s.
        float roll = (float) (Math.sin(t * 1.37 + 0.5) * 0.6 + Math.sin(t * 5.3 + 2.2) * 0.4);

        event.setYaw(event.getYaw() + yaw * s);
        event.setPitch(event.getPitch() + pitch * s);
        event.setRoll(event.getRoll() + roll * s * 0.6F);
    }

    /**
     * Two jobs: the create world screen may be preceded by the world choice screen, and
     * book screens may be replaced by {@link BookWatcher}.
     */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // When the choice screen is shown the book check is skipped. A create world screen is
        // never a book screen anyway.
        if (event.getNewScreen() instanceof CreateWorldScreen createWorld
                && WorldChoiceScreen.shouldAsk(createWorld)) {
            event.setNewScreen(new WorldChoiceScreen(createWorld));
            return;
        }

        Screen replacement = BookWatcher.onOpening(event.getNewScreen());
        // null means the screen opens as it is.
        if (replacement != null) {
            event.setNewScreen(replacement);
        }
    }

    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        BookWatcher.onClosing(event.getScreen());
    }
}
