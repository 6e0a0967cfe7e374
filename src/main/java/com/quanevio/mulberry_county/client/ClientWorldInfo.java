/*
 * Keeps the client's copy of the world's county mode, difficulty, scare frequency, change
 * permission and marker list in static fields that other client code reads. apply and markers
 * overwrite these fields from server packets. reset puts back the defaults. sendSettings reports
 * the client's flashing preference and a chosen frequency to the server.
 */
package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.config.ModConfigs;
import com.quanevio.mulberry_county.network.C2SSettingsPacket;
import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CMarkerPacket;
import com.quanevio.mulberry_county.network.S2CWorldInfoPacket;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.CountyMode;
import com.quanevio.mulberry_county.world.settings.ScareFrequency;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side mirror of the world's settings and markers, fed by the server's packets. */
@OnlyIn(Dist.CLIENT)
public final class ClientWorldInfo {

    public static CountyMode mode = CountyMode.MULBERRY_COUNTY;
    public static CountyDifficulty difficulty = CountyDifficulty.NORMAL;
    public static ScareFrequency frequency = ScareFrequency.NORMAL;
    public static boolean canChange;
    /**
     * Stays false until the first world-info packet, so the default values can be told apart from
     * values the server has sent.
     */
    public static boolean known;

    /**
     * This list is always replaced as a whole and never changed in place; when it is empty,
     * MarkerRenderer draws nothing.
     */
    public static List<BlockPos> markers = List.of();
    public static int markerRange;

    private ClientWorldInfo() {
    }

    public static void apply(final S2CWorldInfoPacket packet) {
        mode = packet.mode();
        difficulty = packet.difficulty();
        frequency = packet.frequency();
        canChange = packet.canChange();
        known = true;
    }

    public static void markers(final S2CMarkerPacket packet) {
        // List.copyOf makes an unmodifiable copy and rejects null elements, so later changes to
        // the packet's list do not show up here.
        markers = List.copyOf(packet.targets());
        markerRange = packet.range();
    }

    public static void reset() {
        mode = CountyMode.MULBERRY_COUNTY;
        difficulty = CountyDifficulty.NORMAL;
        frequency = ScareFrequency.NORMAL;
        canChange = false;
        known = false;
        markers = List.of();
        markerRange = 0;
    }

    /**
     * The value is read from the client config on each call, not cached.
     */
    public static boolean reduceFlashing() {
        return ModConfigs.CLIENT.reduceFlashing.get();
    }

    /** Sends the client settings to the server while connected. */
    public static void sendSettings(final int frequencyOrdinal) {
        // With no connection the call does nothing, and the settings are not queued.
        if (Minecraft.m_91087_().m_91403_() != null) {
            ModNetwork.sendToServer(new C2SSettingsPacket(reduceFlashing(), frequencyOrdinal));
        }
    }
}
