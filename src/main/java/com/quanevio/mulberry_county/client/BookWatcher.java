package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.client.gui.FlatBiomeBookScreen;
import com.quanevio.mulberry_county.network.C2SFinalBookClosedPacket;
import com.quanevio.mulberry_county.network.C2SFinalBookOpenedPacket;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.story.StoryItems;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Watches book screens opened while the final story book is held. In the final area it
 * tracks whether the book is open and tells the server when it is closed; in the flat
 * biome it swaps the book editor for {@link FlatBiomeBookScreen}.
 */
@OnlyIn(Dist.CLIENT)
public final class BookWatcher {
    private static boolean finalBookOpen;
    private static boolean closePending;

    private BookWatcher() {}

    public static boolean isBookScreen(Screen screen) {
        return screen instanceof BookEditScreen || screen instanceof BookViewScreen;
    }

    /** From {@code ScreenEvent.Opening}: what to open instead, {@code null} to leave it. */
    @Nullable
    public static Screen onOpening(Screen next) {
        // In the final area the vanilla book screen opens unchanged and only the open state is
        // tracked. Clearing closePending here means a close followed by a reopen within one tick
        // is never reported.
        if (isBookScreen(next) && ClientStory.mode == ClientMode.FINAL_AREA
                && holdingFinalBook()) {
            finalBookOpen = true;
            closePending = false;
            return null;
        }
        ClientMode mode = ClientStory.mode;
        boolean inFlatBiome = mode == ClientMode.FLAT_BIOME
                || mode == ClientMode.FLAT_BIOME_BOOK_OPENED;
        // A screen that is already a FlatBiomeBookScreen passes through, so this method never
        // wraps its own replacement again.
        if (!inFlatBiome || !(next instanceof BookEditScreen) || next instanceof FlatBiomeBookScreen
                || !holdingFinalBook()) {
            return null;
        }

        // Only the first opening in the flat biome is reported to the server.
        if (mode == ClientMode.FLAT_BIOME) {
            ModNetwork.sendToServer(new C2SFinalBookOpenedPacket());
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // holdingFinalBook passed above, so one hand holds the final book. If this check does not
        // match, the off hand is taken.
        InteractionHand hand = StoryItems.isStoryBook(player.m_21205_(), "final")
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        return new FlatBiomeBookScreen(player, player.m_21120_(hand), hand);
    }

    /**
     * From {@code ScreenEvent.Closing}. The close is only confirmed on the next tick, once
     * it is known whether another book screen took this one's place.
     */
    public static void onClosing(Screen closing) {
        if (finalBookOpen && isBookScreen(closing)) {
            closePending = true;
        }
    }

    static void tick() {
        if (!closePending) {
            return;
        }
        if (isBookScreen(Minecraft.m_91087_().f_91080_)) {
            // Another book screen replaced it, so the book is still open.
            closePending = false;
            return;
        }
        // Both flags are cleared even when the mode is no longer FINAL_AREA. In that case the
        // close is dropped rather than sent later.
        closePending = false;
        finalBookOpen = false;
        if (ClientStory.mode == ClientMode.FINAL_AREA) {
            ModNetwork.sendToServer(new C2SFinalBookClosedPacket());
        }
    }

    private static boolean holdingFinalBook() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // There is no player before joining a world, which counts as not holding the book.
        if (player == null) {
            return false;
        }
        return StoryItems.isStoryBook(player.m_21120_(InteractionHand.MAIN_HAND), "final")
                || StoryItems.isStoryBook(player.m_21120_(InteractionHand.OFF_HAND), "final");
    }

    /** Clears the tracked book state. */
    static void reset() {
        finalBookOpen = false;
        closePending = false;
    }
}
