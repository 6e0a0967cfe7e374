/*
 * Walks one player through locking, opening and unlocking a door with the mod's keys in a fresh
 * normal world. After each step it checks the door's open state and the lockedDoors set from
 * GameSettings. The set is fetched once into locked, and later assertions expect it to reflect
 * every click, so it must be the live set. The steps must run in this order, because each one
 * starts from the lock and door state the one before it left.
 */
package com.quanevio.mulberry_county.story.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.world.settings.GameSettings;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keys lock and unlock a door with a sneak-click; a locked door stays shut without keys. */
class DoorLocksTest {
    @TempDir
    Path dir;

    @Test
    void keysLockAndUnlockDoors() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.NORMAL, false);
        ServerPlayer player = game.player();
        ServerLevel level = player.m_284548_();
        Set<Long> locked = GameSettings.get(game.server()).lockedDoors;
        // The lower half sits at the MOTION_BLOCKING height of column x 3, z 3, so the door stands
        // on the ground whatever the terrain there.
        BlockPos door = new BlockPos(3, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, 3, 3), 3);
        BlockState closed = Blocks.f_50154_.m_49966_();
        level.m_7731_(door, closed, 3);
        // The upper half is the same closed state with its half switched to UPPER, one block above
        // the lower half.
        level.m_7731_(door.m_7494_(), closed.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        // The player stands on the door's x at z 5.5, two blocks past its z 3, which is why every
        // click below uses the SOUTH face.
        player.m_7678_(3.5, door.m_123342_(), 5.5, 180.0F, 0.0F);

        // A sneak-click with the keys locks the door (clicked on its top half).
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KEYS.get()));
        player.m_20260_(true);
        player.f_8941_.useOn(door.m_7494_(), Direction.SOUTH);
        // Although the click hit the upper half, the one stored entry is derived from door, the
        // lower half, so a lock is keyed by the lower half alone.
        assertEquals(Set.of(door.m_121878_()), locked);
        assertFalse(level.m_8055_(door).m_61143_(DoorBlock.f_52727_));

        // Without keys the locked door stays shut and the player is told.
        player.m_20260_(false);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.f_8941_.useOn(door, Direction.SOUTH);
        // One tick gives the refusal line time to reach ClientStory before it is read.
        game.tick();
        assertFalse(level.m_8055_(door).m_61143_(DoorBlock.f_52727_));
        assertEquals("you.mulberry_county.its_locked", ClientStory.line.key());

        // With the keys in hand a plain click opens it, both halves.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KEYS.get()));
        player.f_8941_.useOn(door, Direction.SOUTH);
        // The plain click opens both halves together, and each half is checked on its own.
        assertTrue(level.m_8055_(door).m_61143_(DoorBlock.f_52727_));
        assertTrue(level.m_8055_(door.m_7494_()).m_61143_(DoorBlock.f_52727_));

        // Another sneak-click unlocks it; locking an open door shuts it; breaking a door forgets its lock.
        player.m_20260_(true);
        // With the door locked, the sneak-click toggles it to unlocked, so the set is empty again.
        player.f_8941_.useOn(door, Direction.SOUTH);
        assertTrue(locked.isEmpty());
        // A second sneak-click on the now open, unlocked door locks it again and also shuts it, as
        // the upper half shows.
        player.f_8941_.useOn(door, Direction.SOUTH);
        assertFalse(level.m_8055_(door.m_7494_()).m_61143_(DoorBlock.f_52727_));
        // Mining the upper half removes the lower one too, and the lock recorded by the click
        // above is dropped with it.
        assertTrue(player.f_8941_.mine(door.m_7494_()));
        assertTrue(level.m_8055_(door).m_60795_());
        assertTrue(locked.isEmpty());
        game.stop();
    }
}
