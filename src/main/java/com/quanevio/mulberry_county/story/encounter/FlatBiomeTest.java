package com.quanevio.mulberry_county.story.encounter;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.story.PlayerRecord;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.ReturnPoint;
import com.quanevio.mulberry_county.story.StoryChests;
import com.quanevio.mulberry_county.story.StoryItems;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StorySavedData;
import com.quanevio.mulberry_county.story.StorySession;
import com.quanevio.mulberry_county.world.BedrockFloor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * A test of the flat biome: the player is sent to the final area with a bedrock floor, and once they open the
 * final book there they are sent back after a delay.
 */
public final class FlatBiomeTest {

    /**
     * Ticks between opening the book and being sent back.
     */
    public static final int BOOK_TO_RETURN_TICKS = 200;

    /**
     * How far east of the trunk the player is placed.
     */
    public static final double STAND_EAST_OF_TREE = 6.5;

    private final int plot;
    private final UUID owner;

    private FlatBiomeTest(int plot, UUID owner) {
        this.plot = plot;
        this.owner = owner;
    }

    public static FlatBiomeTest start(ServerPlayer player, PlayerStory story, StorySession session, ServerLevel flat) {
        // Uses the same plot as the story's final area, allocating it if needed.
        if (story.finalPlot < 0) {
            story.finalPlot = StorySavedData.get(player.f_8924_).allocateFinalPlot();
        }
        int plot = story.finalPlot;

        // Remember where to send the player back to.
        PlayerRecord record = StoryManager.record(player);
        // Recorded before the teleport, so it holds the overworld position the player left from.
        record.flatBiomeReturn = ReturnPoint.inOverworld(player);
        record.markDirty();

        // Lay the bedrock floor for the plot, then build the tree.
        BlockPos tree = FinalArea.treePos(plot);
        BedrockFloor.activate(flat, plot, tree, player.f_8924_.m_6846_().m_11312_() + 1);
        FinalArea.build(flat, plot, player);

        // Unlike build(), this adds the book even if a group member already holds one.
        StoryChests.ensureContains(flat, FinalArea.chestPos(plot),
                stack -> StoryItems.isStoryBook(stack, "final"), StoryItems.finalBook());
        StorySession.flush(player);

        player.m_8999_(flat,
                tree.m_123341_() + STAND_EAST_OF_TREE, FinalArea.SURFACE_Y, tree.m_123343_() + 0.5, 90f, 0f);

        session.sendStateTo(player, ClientMode.FLAT_BIOME, 0, Apparition.NONE, false, false);
        return new FlatBiomeTest(plot, player.m_20148_());
    }

    public int plot() {
        return plot;
    }

    public UUID owner() {
        return owner;
    }

    public boolean isBookOpened() {
        return sinceBookOpened >= 0;
    }

    /**
     * -1 means that the book is not open.
     */
    private int sinceBookOpened = -1;

    /**
     * Starts the countdown when the player opens the final book while in the flat.
     */
    public void onBookOpened(ServerPlayer player, StorySession session) {
        // Ignores repeat opens, opens outside the flat, and opens while the final book is not in
        // either hand.
        if (sinceBookOpened >= 0 || player.m_9236_().m_46472_() != ModKeys.THE_FLAT || !holdsFinalBook(player)) {
            return;
        }

        sinceBookOpened = 0;
        session.sendStateTo(player, ClientMode.FLAT_BIOME_BOOK_OPENED, BOOK_TO_RETURN_TICKS, Apparition.NONE, false, false);
    }

    private static boolean holdsFinalBook(ServerPlayer player) {
        return StoryItems.isStoryBook(player.m_21205_(), "final")
                || StoryItems.isStoryBook(player.m_21206_(), "final");
    }

    /**
     * @return false once the test is over
     */
    public boolean tick(ServerPlayer player, PlayerStory story, StorySession session) {
        // Leaving the flat ends the test without sending the player back.
        if (player.m_9236_().m_46472_() != ModKeys.THE_FLAT) {
            // Releases the plot's bedrock floor on this path too.
            dispose();

            PlayerRecord record = StoryManager.record(player);
            // Clearing the return point means no later teleport back from this test.
            record.flatBiomeReturn = null;
            record.markDirty();

            session.sendStateTo(player, S2CClientStatePacket.NONE);
            return false;
        }

        // Until the book is opened the plain flat state is resent every tick.
        if (sinceBookOpened < 0) {
            session.sendStateTo(player, ClientMode.FLAT_BIOME, 0, Apparition.NONE, false, false);
            return true;
        }

        sinceBookOpened++;
        // The counter starts at 0 when the book is opened, so the return happens on the 200th tick
        // after that.
        if (sinceBookOpened < BOOK_TO_RETURN_TICKS) {
            session.sendStateTo(player, ClientMode.FLAT_BIOME_BOOK_OPENED, BOOK_TO_RETURN_TICKS, Apparition.NONE, false, false);
            return true;
        }

        finish(player, story, session);
        return false;
    }

    private void finish(ServerPlayer player, PlayerStory story, StorySession session) {
        dispose();

        // Use the stored return point, or the player's current overworld point if none was stored.
        PlayerRecord record = StoryManager.record(player);
        // The fallback takes the player's current overworld point when nothing was stored.
        ReturnPoint back = record.flatBiomeReturn != null ? record.flatBiomeReturn : ReturnPoint.inOverworld(player);
        record.flatBiomeReturn = null;
        record.markDirty();

        // Clears the client state before the teleport.
        session.sendStateTo(player, S2CClientStatePacket.NONE);
        back.teleport(player);

        player.m_213846_(Component.m_237115_("commands.mulberry_county.flat_biome.done"));
    }

    /**
     * Called from both ending paths of tick(); it releases the floor laid for this plot in
     * start().
     */
    public void dispose() {
        BedrockFloor.deactivate(plot);
    }
}
