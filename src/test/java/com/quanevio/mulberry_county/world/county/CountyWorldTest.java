/*
 * Starts two worlds in turn, in separate folders under the same temp dir. The county world's
 * CountyData must report every flag set, and its farm must have its door, bed, gate, window,
 * animals, spawn and cabin. The normal world's CountyData is decided but holds no farm. The county
 * game is stopped before the normal one starts.
 */
package com.quanevio.mulberry_county.world.county;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new county world gets its farm, animals, porch spawn and cabin on ServerStartedEvent; a normal world none. */
class CountyWorldTest {
    @TempDir
    Path dir;

    @Test
    void countyWorldBuildsTheFarmAndCabin() {
        StandInGame game = StandInGame.start(dir, dir.resolve("county"), StandInGame.COUNTY, false);
        ServerLevel level = game.server().m_129783_();
        CountyData data = CountyData.get(game.server());
        Farm farm = data.farm();
        assertNotNull(farm);
        assertTrue(data.decided && data.mulberry && data.built && data.cabin);
        assertTrue(level.m_8055_(farm.frontDoor()).m_60734_() instanceof DoorBlock);
        assertTrue(level.m_8055_(farm.bed()).m_60734_() instanceof BedBlock);
        assertTrue(level.m_8055_(farm.at(Farm.PADDOCK_GATE)).m_60734_() instanceof FenceGateBlock);
        assertTrue(level.m_8055_(farm.at(Farm.KITCHEN_WINDOW)).m_60713_(Blocks.f_50185_));
        AABB area = farm.animalArea();
        // Exactly 3 horses and 2 cows must stand in animalArea.
        assertEquals(3, level.m_6443_(Horse.class, area, h -> true).size());
        assertEquals(2, level.m_6443_(Cow.class, area, c -> true).size());
        // Spawn is at farm offset 10, 0, 23, and the player logs in on that same block.
        assertEquals(farm.at(10, 0, 23), level.m_220360_());
        assertEquals(level.m_220360_(), game.player().m_20183_());
        BlockPos cabin = farm.at(CountyWorld.CABIN);
        int cabinBlocks = 0;
        // The box runs from one block above the cabin origin to (8, 6, 8): 9 by 6 by 9. It counts
        // everything that is neither air nor ground.
        for (BlockPos p : BlockPos.m_121940_(cabin.m_7918_(0, 1, 0), cabin.m_7918_(8, 6, 8))) {
            if (!level.m_8055_(p).m_60795_() && !isGround(level.m_8055_(p))) cabinBlocks++;
        }
        // More than 50 such blocks shows the cabin was built, without tying the test to its exact
        // layout.
        assertTrue(cabinBlocks > 50, "cabin blocks: " + cabinBlocks);
        game.stop();

        StandInGame normal = StandInGame.start(dir, dir.resolve("normal"), StandInGame.NORMAL, false);
        CountyData none = CountyData.get(normal.server());
        assertTrue(none.decided);
        assertFalse(none.mulberry || none.built || none.cabin);
        assertNull(none.farm());
        normal.stop();
    }

    /**
     * The two ground blocks are left out so terrain inside the box is not counted as cabin.
     */
    private static boolean isGround(BlockState state) {
        return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_);
    }
}
