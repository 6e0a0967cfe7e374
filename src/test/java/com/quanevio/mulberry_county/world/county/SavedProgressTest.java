/*
 * Runs a county world for 80 ticks, breaks the farm's kitchen window, and snapshots GameSettings,
 * CountyData and StorySavedData through save. It then stops and restarts on the same folder. The
 * restart asks for NORMAL, yet it must report COUNTY and give equal snapshots. It must also keep
 * the window broken and show the farm's door and tagged horses only once. The snapshots are taken
 * after the window change and before stop, so the restart must keep that change.
 */
package com.quanevio.mulberry_county.world.county;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.story.StorySavedData;
import com.quanevio.mulberry_county.story.house.BrokenWindows;
import com.quanevio.mulberry_county.world.settings.GameSettings;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stop and restart on the same world folder brings the saved progress back and builds nothing twice. */
class SavedProgressTest {
    @TempDir
    Path dir;

    @Test
    void progressComesBackAfterRestart() {
        // Both starts get this same folder, and that shared path is what carries the save from the
        // first game to the second.
        Path world = dir.resolve("world");
        StandInGame game = StandInGame.start(dir, world, StandInGame.COUNTY, false);
        MinecraftServer server = game.server();
        game.tick(80);
        Farm farm = CountyWorld.farm(server);
        BlockPos window = farm.at(Farm.KITCHEN_WINDOW);
        server.m_129783_().m_7731_(window, Blocks.f_50016_.m_49966_(), 3);
        BrokenWindows.mark(server.m_129783_(), window);
        ServerPlayer dev = game.player();
        CompoundTag settings = save(GameSettings.get(server));
        CompoundTag county = save(CountyData.get(server));
        CompoundTag story = save(StorySavedData.get(server));
        assertTrue(GameSettings.get(server).welcomed.contains(dev.m_20148_()));
        game.stop();

        // The world type stored by the first run must win over this argument, which is why COUNTY
        // is expected right after.
        StandInGame again = StandInGame.start(dir, world, StandInGame.NORMAL, false);
        MinecraftServer restarted = again.server();
        assertEquals(StandInGame.COUNTY, again.worldType());
        assertEquals(settings, save(GameSettings.get(restarted)));
        assertEquals(county, save(CountyData.get(restarted)));
        assertEquals(story, save(StorySavedData.get(restarted)));
        assertTrue(BrokenWindows.isBroken(restarted.m_129783_(), window));
        // If the window spot no longer passes m_60795_, the farm was rebuilt over the damage.
        assertTrue(restarted.m_129783_().m_8055_(window).m_60795_(), "the farm was built again");
        assertTrue(restarted.m_129783_().m_8055_(farm.frontDoor()).m_60734_() instanceof net.minecraft.world.level.block.DoorBlock);
        // Exactly three tagged horses in the grounds means the restart neither lost the farm
        // animals nor spawned them again.
        assertEquals(3, restarted.m_129783_().m_6443_(Horse.class, farm.grounds(),
                h -> h.m_19880_().contains("mulberry_county.farm_animal")).size());
        again.stop();
    }

    /**
     * Writes into a new empty tag on each call, so every snapshot is independent and two of them
     * compare with equals.
     */
    private static CompoundTag save(net.minecraft.world.level.saveddata.SavedData data) {
        return data.m_7176_(new CompoundTag());
    }
}
