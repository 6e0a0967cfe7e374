/*
 * Runs one county world and checks, step by step, the client-side rules that the story and the
 * client config impose. Sprinting is cancelled unless sprintAllowed is set. The broadcast clears
 * movement input and refuses clicks, and reduceFlashing removes lightning's sky flash. The camera
 * yaw changes only during the hide countdown. While the old man knocks, clicks are refused except
 * a use aimed at the floor or an attack at empty air. Each config flag is set back to false after
 * its check, and the loops wait for ClientMode.NONE between story commands so one mode does not
 * spill into the next.
 */
package com.quanevio.mulberry_county.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.network.ClientMode;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.house.House;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.StandInGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sprinting, movement and click locks, camera shake and the sky flash on the client. */
class ClientRulesTest {
    @TempDir
    static Path dir;

    @Test
    void clientRulesFollowTheStoryAndTheConfig() {
        StandInGame game = StandInGame.start(dir, dir.resolve("world"), StandInGame.COUNTY, false);
        Minecraft mc = Minecraft.m_91087_();
        ServerPlayer player = game.player();
        LocalPlayer local = mc.f_91074_;
        game.tick(20);

        // Sprinting is refused early in the story: the key is let go and the sprint ends.
        assertFalse(ClientStory.canSprint);
        // Forward input held at 1.0 gives the sprint key a movement to act on, so a refused sprint
        // shows the rule at work rather than a player standing still.
        local.input.f_108567_ = 1.0F;
        mc.f_91066_.f_92091_.m_7249_(true);
        game.tick();
        // The client releases the sprint key itself, not only the sprint.
        assertFalse(mc.f_91066_.f_92091_.m_90857_());
        assertFalse(local.m_20142_());
        // Setting sprintAllowed overrides the story's refusal; it is reset right after so the
        // later steps run with it off.
        ModConfigs.CLIENT.sprintAllowed.set(true);
        mc.f_91066_.f_92091_.m_7249_(true);
        game.tick();
        assertTrue(local.m_20142_());
        ModConfigs.CLIENT.sprintAllowed.set(false);

        // The broadcast locks movement and clicks, and the reduced-flashing setting puts out lightning's sky flash.
        game.command("/mulberrycounty:broadcast");
        game.tick(5);
        assertTrue(ClientStory.lockMovement);
        // Both inputs are set again after the lock is on, and one tick later the client has zeroed
        // the forward input and cleared the flag.
        local.input.f_108567_ = 1.0F;
        local.input.f_108572_ = true;
        game.tick();
        assertEquals(0.0F, local.input.f_108567_);
        assertFalse(local.input.f_108572_);
        // standInClick(true) reports whether an attack click gets through, and during the
        // broadcast it does not.
        assertFalse(mc.standInClick(true));
        strike(player);
        game.tick();
        // Without reduceFlashing the strike leaves a sky flash above zero; with it the value stays
        // at 0.
        assertTrue(mc.f_91073_.m_104819_() > 0);
        ModConfigs.CLIENT.reduceFlashing.set(true);
        strike(player);
        game.tick();
        assertEquals(0, mc.f_91073_.m_104819_());
        ModConfigs.CLIENT.reduceFlashing.set(false);

        // The camera shakes in the hide countdown and is still again after it.
        float[] yaw = new float[1];
        // LOWEST priority lets the listener record the yaw after every other handler, including
        // any shake, has changed it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, ViewportEvent.ComputeCameraAngles.class,
                event -> yaw[0] = event.getYaw());
        // Waits up to 1000 ticks for the broadcast mode to end, so the shake check starts with no
        // mode active.
        for (int t = 0; t < 1000 && ClientStory.mode != ClientMode.NONE; t++) game.tick();
        game.tick();
        // With no countdown running, the camera yaw equals the player's own yaw.
        assertEquals(local.m_146908_(), yaw[0]);
        game.command("/mulberrycounty:hide");
        game.tick(20);
        assertEquals(ClientMode.HIDE_COUNTDOWN, ClientStory.mode);
        // The shaken yaw differs from the player's, and the loop after it waits out the countdown
        // before the next command.
        assertNotEquals(local.m_146908_(), yaw[0]);
        for (int t = 0; t < 1000 && ClientStory.mode != ClientMode.NONE; t++) game.tick();

        // While the old man knocks, using the door is refused; using the floor is not.
        game.command("/mulberrycounty:old_man");
        House.DoorInfo door = StoryManager.session(player).manual.oldMan().door();
        BlockPos inside = door.pos().m_5484_(door.outward().m_122424_(), 3);
        float outward = door.outward().m_122435_();
        // The player is placed at a spot worked out from the door, with the yaw of the door's
        // outward direction and pitch 0, so the first use click aims at the door.
        player.m_7678_(inside.m_123341_() + 0.5, inside.m_123342_(), inside.m_123343_() + 0.5, outward, 0.0F);
        game.tick();
        assertEquals(ClientMode.OLD_MAN_KNOCKING, ClientStory.mode);
        assertFalse(mc.standInClick(false));
        // With the look turned to 90, the use lands on the floor, which is let through.
        player.m_146926_(90.0F);
        game.tick();
        assertTrue(mc.standInClick(false));
        // Hitting the floor is refused too; a swing at the air, high above the house, is not.
        assertFalse(mc.standInClick(true));
        // Forty blocks higher there is nothing to hit, so the attack swing is let through.
        player.m_6021_(player.m_20185_(), player.m_20186_() + 40, player.m_20189_());
        game.tick();
        assertTrue(mc.standInClick(true));

        game.stop();
    }

    /**
     * Spawns a lightning bolt of the standard entity type at the player's position in the player's
     * level, giving the sky flash check something to react to.
     */
    private static void strike(ServerPlayer player) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(player.m_9236_());
        bolt.m_20219_(player.m_20182_());
        player.m_9236_().m_7967_(bolt);
    }
}
