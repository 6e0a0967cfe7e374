package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.client.gui.SettingsScreen;
import com.quanevio.mulberry_county.client.gui.WarningScreen;
import com.quanevio.mulberry_county.config.ModConfigs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Client hooks: the settings screen in the mod list and the pause menu, the warning screen
 * before the title screen, and sending settings once the world info is known.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "mulberry_county", value = Dist.CLIENT)
public final class ClientHooks {
    /**
     * This is reset on both login and logout, so the settings go out at most once per session.
     */
    private static boolean settingsSent;

    private ClientHooks() {}

    public static void registerConfigScreen(FMLJavaModLoadingContext context) {
        context.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new SettingsScreen(parent)));
    }

    /** Shows the warning screen in place of the title screen until it has been seen. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // HIGH priority runs this before default-priority Opening listeners, such as the one in
        // ClientEvents.
        if (event.getNewScreen() instanceof TitleScreen titleScreen
                && !ModConfigs.CLIENT.warningShown.get()) {
            event.setNewScreen(new WarningScreen(titleScreen));
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // The button is added only to a pause screen that already has widgets. One without them is
        // left as it is.
        if (!(event.getScreen() instanceof PauseScreen pause) || pause.m_6702_().isEmpty()) {
            return;
        }
        // The button is centred, e.g. (444 − 204) / 2 = 120 on a 444-wide screen. It sits 28 above
        // the bottom and is 20 tall.
        int width = 204;
        Button button = Button.m_253074_(
                Component.m_237115_("gui.mulberry_county.settings.button"),
                b -> Minecraft.m_91087_().m_91152_(new SettingsScreen(pause)))
                .m_252987_((pause.f_96543_ - width) / 2, pause.f_96544_ - 28, width, 20)
                .m_253136_();
        event.addListener(button);
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        settingsSent = false;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientWorldInfo.reset();
        settingsSent = false;
    }

    /** Sends the client settings once per session, as soon as the world info is known. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Sending and the flash check both need a level and a player.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        if (!settingsSent && ClientWorldInfo.known) {
            // The flag is set before sending, so a send that throws is not retried every tick.
            settingsSent = true;
            ClientWorldInfo.sendSettings(-1);
        }

        // Suppress lightning sky flashes when reduced flashing is enabled.
        if (ModConfigs.CLIENT.reduceFlashing.get() && mc.f_91073_.m_104819_() > 0) {
            // This runs at the end of every tick while the value is positive, so a flash is cut
            // short each tick.
            mc.f_91073_.m_6580_(0);
        }
    }
}
