/*
 * Tests that the mod's blocks and items leave the world unchanged when clicked with the off hand,
 * with the wrong item, or from the client side. A game is started in a temporary folder, and a
 * radio, a trash can, a TV and a door are placed around one spot. Each click must give PASS or
 * change nothing: no story line in ClientStory, the TV stays off, the keys are not used up, no
 * door is locked and the flashlight stays off.
 */
package com.quanevio.mulberry_county.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.item.FlashlightItem;
import com.quanevio.mulberry_county.registry.ModBlocks;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.world.settings.GameSettings;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's blocks and items refuse the off hand, the wrong item and the client's side of a click. */
class ClickRefusalsTest {
    @TempDir
    Path dir;

    static BlockHitResult hit(BlockPos pos) {
        // Every click in this test reports the UP face of the given block.
        return new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    }

    @Test
    void wrongHandWrongItemAndClientSideDoNothing() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        ServerPlayer player = game.player();
        ServerLevel level = player.m_284548_();
        // The radio sits on top of the column at x 2, z 2, at the height the heightmap reports.
        BlockPos radio = new BlockPos(2, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, 2, 2), 2);
        level.m_7731_(radio, ModBlocks.RADIO.get().m_49966_(), 3);
        // The other three blocks each stand beside the radio, one per side.
        BlockPos can = radio.m_122029_(), tv = radio.m_122024_(), door = radio.m_122019_();
        level.m_7731_(can, ModBlocks.TRASH_CAN.get().m_49966_(), 3);
        level.m_7731_(tv, ModBlocks.CRT_TV.get().m_49966_(), 3);
        level.m_7731_(door, Blocks.f_50154_.m_49966_(), 3);

        // Off hand: the story block passes and its story hook stays silent.
        ItemStack none = ItemStack.f_41583_;
        // The off-hand use goes straight through the player's game-mode object with an empty
        // stack.
        assertEquals(InteractionResult.PASS, player.f_8941_.m_7179_(player, level, none, InteractionHand.OFF_HAND, hit(radio)));
        // A tick gives any message the click might have sent time to reach the client before
        // ClientStory.line is read.
        game.tick();
        assertNull(ClientStory.line);
        // Sneaking with a block in hand passes it too, so the block is placed against it.
        player.m_20260_(true);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TRASH_CAN.get()));
        player.f_8941_.useOn(radio, Direction.UP);
        game.tick();
        // The can ends up on top of the radio, which shows the sneaking click reached placement
        // rather than the radio's own use.
        assertTrue(level.m_8055_(radio.m_7494_()).m_60713_(ModBlocks.TRASH_CAN.get()));
        assertNull(ClientStory.line);
        player.m_20260_(false);

        // Wrong item: the can takes only a trash bag, the keys only lock doors.
        ItemStack keys = new ItemStack(ModItems.KEYS.get());
        player.m_21008_(InteractionHand.MAIN_HAND, keys);
        // Keys on the trash can must pass. The TV click is made while sneaking and must pass as
        // well, leaving the TV off.
        assertEquals(InteractionResult.PASS, player.f_8941_.useOn(can, Direction.UP));
        player.m_20260_(true);
        assertEquals(InteractionResult.PASS, player.f_8941_.useOn(tv, Direction.UP));
        player.m_20260_(false);
        // A count of 1 shows the keys were not used up by either click.
        assertEquals(1, keys.m_41613_());
        assertFalse(level.m_8055_(tv).m_61143_(TvBlock.ON));
        assertTrue(GameSettings.get(game.server()).lockedDoors.isEmpty());

        // The client's side: the TV, the keys and the flashlight change nothing there.
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        Level client = local.m_9236_();
        // The TV is used on the client's level by the client player, and neither the client's copy
        // nor the server's copy turns on.
        client.m_8055_(tv).m_60664_(client, local, InteractionHand.MAIN_HAND, hit(tv));
        assertFalse(client.m_8055_(tv).m_61143_(TvBlock.ON));
        assertFalse(level.m_8055_(tv).m_61143_(TvBlock.ON));
        // The keys are used on the door from the client side, and the server's locked doors must
        // stay empty.
        keys.m_41720_().m_6225_(new UseOnContext(local, InteractionHand.MAIN_HAND, hit(door)));
        assertTrue(GameSettings.get(game.server()).lockedDoors.isEmpty());
        ItemStack light = new ItemStack(ModItems.FLASHLIGHT.get());
        player.m_21008_(InteractionHand.MAIN_HAND, light);
        // The flashlight is given to the server player, then used with the client level and
        // player, and it must still read as off.
        light.m_41720_().m_7203_(client, local, InteractionHand.MAIN_HAND);
        assertFalse(FlashlightItem.isOn(light));
        // Each test here starts its own game in its own folder, so this one stops it at the end.
        game.stop();
    }
}
