/*
 * Runs one scenario on a fresh world: the flat_biome command puts the player in the flat, the test
 * checks floor blocks around the story's final plot on both server and client, and then follows
 * the final book through both of its uses. The first use opens the flat's own book screen; once it
 * is closed and 200 ticks pass, the player is back in the overworld and the floor is off. The
 * second use comes after the story is forced into the final area stage; it opens the ordinary book
 * screen and starts the ending. Both halves share one player story and must run in this order,
 * because the book taken from the chest in the first half is still in hand for the second.
 */
package com.quanevio.mulberry_county.story.encounter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.client.gui.FlatBiomeBookScreen;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.registry.ModKeys;
import com.quanevio.mulberry_county.story.Phase5Stage;
import com.quanevio.mulberry_county.story.PlayerStory;
import com.quanevio.mulberry_county.story.StoryItems;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryPhase;
import com.quanevio.mulberry_county.world.BedrockFloor;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flat's bedrock floor in loaded and later chunks; the final book opened in the flat and closed in the final area. */
class FlatBiomeFloorTest {
    @TempDir
    Path dir;

    @Test
    void theFlatGetsItsFloorAndTheFinalBookOpensAndCloses() {
        // The 25 ticks let the player join and the client settle before the command is run, and
        // the command must report 1.
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        ServerPlayer p = game.player();
        Minecraft mc = Minecraft.m_91087_();
        game.tick(25);
        assertEquals(1, game.command("/mulberrycounty:flat_biome"));
        ServerLevel flat = p.m_284548_();
        assertEquals(ModKeys.THE_FLAT, flat.m_46472_());
        PlayerStory story = StoryManager.story(p);
        // Every position checked below is an offset from the final plot's tree, so the checks
        // follow the plot wherever it lands in the flat.
        BlockPos tree = FinalArea.treePos(story.finalPlot);
        // Below y=5 the loaded chunks are bedrock, on the client's copy too; so is a chunk loaded
        // later in the plot, while another plot keeps its dirt.
        assertTrue(flat.m_8055_(tree.m_7918_(3, -2, 3)).m_60713_(Blocks.f_50752_));
        // This check reads the client's level, one block higher than the server check, so the
        // floor is shown to have reached the client copy too.
        assertTrue(mc.f_91073_.m_8055_(tree.m_7918_(3, -1, 3)).m_60713_(Blocks.f_50752_));
        // 400 blocks out on both axes is the chunk loaded later that the comment above speaks of,
        // and it is still inside the plot.
        assertTrue(flat.m_8055_(tree.m_7918_(400, -1, 400)).m_60713_(Blocks.f_50752_));
        // 4096 blocks along one axis lands in another plot, which must keep the other block.
        assertTrue(flat.m_8055_(tree.m_7918_(4096, -2, 0)).m_60713_(Blocks.f_50493_));

        // The final book from the chest, opened: the flat's own book screen, then back home.
        ItemStack book = takeFinalBook(flat, story);
        p.m_21008_(InteractionHand.MAIN_HAND, book);
        // The position is kept, but yaw 0 and pitch -90 are passed, the straight-up look the
        // county test uses before using an item.
        p.m_8999_(flat, p.m_20185_(), p.m_20186_(), p.m_20189_(), 0, -90);
        game.tick();
        assertTrue(mc.standInClick(false));
        assertTrue(mc.f_91080_ instanceof FlatBiomeBookScreen);
        game.tick();
        assertEquals(ClientMode.FLAT_BIOME_BOOK_OPENED, ClientStory.mode);
        // Dismissing the screen ends the reading, and the 200 ticks that follow give the server
        // time to send the player home.
        mc.m_91152_(null);
        game.tick(200);
        assertEquals(game.server().m_129783_(), p.m_9236_());
        var chat = p.f_8906_.takeMessages();
        // Only the newest chat message is compared, so any earlier story lines in the drained
        // messages do not matter.
        assertEquals("commands.mulberry_county.flat_biome.done", chat.get(chat.size() - 1).text().getString());
        assertFalse(BedrockFloor.isActive(story.finalPlot));

        // In the final area the book opens as it is; closing it tells the server, and the ending begins.
        story.setPhase(StoryPhase.PHASE_5, Phase5Stage.FINAL_AREA.ordinal());
        FinalArea.enter(p, story, StoryManager.session(p));
        game.tick();
        assertEquals(ClientMode.FINAL_AREA, ClientStory.mode);
        // The book is still in hand, so the area's chest keeps none.
        assertTrue(StoryItems.isStoryBook(p.m_21205_(), "final"));
        p.m_8999_(p.m_284548_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), 0, -90);
        game.tick();
        mc.standInClick(false);
        // The same book now gets the plain book-edit screen, and the next assertion rules out the
        // flat's screen.
        assertTrue(mc.f_91080_ instanceof BookEditScreen);
        assertFalse(mc.f_91080_ instanceof FlatBiomeBookScreen);
        mc.m_91152_(null);
        // Two ticks cover the close reaching the server and the stage moving to ENDING.
        game.tick(2);
        assertTrue(story.isPhase5(Phase5Stage.ENDING));
        assertNotNull(StoryManager.session(p).ending);
        game.stop();
    }

    private static ItemStack takeFinalBook(ServerLevel flat, PlayerStory story) {
        // Scans every slot, returns the first final story book and leaves an empty stack in its
        // place; if there is no such book, the test fails instead of getting null.
        ChestBlockEntity chest = (ChestBlockEntity) flat.m_7702_(FinalArea.chestPos(story.finalPlot));
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack stack = chest.m_8020_(slot);
            if (StoryItems.isStoryBook(stack, "final")) {
                chest.m_6836_(slot, ItemStack.f_41583_);
                return stack;
            }
        }
        throw new AssertionError("no final book in the chest");
    }
}
