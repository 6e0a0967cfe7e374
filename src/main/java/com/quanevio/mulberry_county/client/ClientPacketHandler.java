/*
 * Routes server-to-client packets, already decoded, to the client-side class that owns each
 * concern. Story text and state go to ClientStory, sounds to ClientSounds, music hold to
 * MusicPlaylist, and world info and markers to ClientWorldInfo. Unlocks are written straight to
 * the client config. The handler keeps no state of its own, so each call depends only on its
 * packet and on the classes it forwards to.
 */
package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.client.sound.ClientSounds;
import com.quanevio.mulberry_county.client.sound.MusicPlaylist;
import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.network.S2CClientStatePacket;
import com.quanevio.mulberry_county.network.S2CMarkerPacket;
import com.quanevio.mulberry_county.network.S2CMusicHoldPacket;
import com.quanevio.mulberry_county.network.S2CObjectivePacket;
import com.quanevio.mulberry_county.network.S2CStopStorySoundPacket;
import com.quanevio.mulberry_county.network.S2CStorySoundPacket;
import com.quanevio.mulberry_county.network.S2CStoryTextPacket;
import com.quanevio.mulberry_county.network.S2CUnlockPacket;
import com.quanevio.mulberry_county.network.S2CWorldInfoPacket;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side handling of the server-to-client packets. */
@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandler {
    private ClientPacketHandler() {}

    public static void storyText(S2CStoryTextPacket msg) {
        ClientStory.showText(msg);
    }

    public static void clientState(S2CClientStatePacket msg) {
        ClientStory.apply(msg);
    }

    public static void storySound(S2CStorySoundPacket msg) {
        ClientSounds.play(msg);
    }

    public static void stopSound(S2CStopStorySoundPacket msg) {
        ClientSounds.stop(msg.sound());
    }

    public static void musicHold(S2CMusicHoldPacket msg) {
        // One packet carries two unrelated values: the playlist hold and the sprint permission.
        MusicPlaylist.setServerHold(msg.hold());
        // ClientEvents.onLivingTick reads this flag, so a false value blocks sprinting from the
        // next living tick on. Creative, spectator and the sprint config setting still override
        // it.
        ClientStory.canSprint = msg.canSprint();
    }

    public static void objective(S2CObjectivePacket msg) {
        ClientStory.setObjective(msg.key());
    }

    public static void worldInfo(S2CWorldInfoPacket msg) {
        ClientWorldInfo.apply(msg);
    }

    public static void markers(S2CMarkerPacket msg) {
        ClientWorldInfo.markers(msg);
    }

    public static void unlock(S2CUnlockPacket msg) {
        // Only NIGHTMARE is acted on. Any other value is ignored.
        if (msg.what() == S2CUnlockPacket.NIGHTMARE) {
            // Only true is ever written here, so once set, the unlock is never cleared by a later
            // packet.
            ModConfigs.CLIENT.nightmareUnlocked.set(true);
            // Persist the unlock to the config file.
            ModConfigs.CLIENT_SPEC.save();
        }
    }
}
