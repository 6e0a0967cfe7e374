package com.quanevio.mulberry_county.story;

import com.quanevio.mulberry_county.network.ModNetwork;
import com.quanevio.mulberry_county.network.S2CStopStorySoundPacket;
import com.quanevio.mulberry_county.network.S2CStorySoundPacket;
import com.quanevio.mulberry_county.registry.StorySound;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * One door for every story sound, and one for its cancellation. Story sounds are sent to the client
 * as packets; vanilla sounds go to the player's whole audience.
 */
public final class StoryAudio {
    private StoryAudio() {
    }

    /** A sound heard from {@code pos} in the world. */
    public static void at(ServerPlayer player, StorySound sound, Vec3 pos, float volume, float pitch) {
        // Positioned with the tracked flag off; atTracked differs only in that flag and in its
        // fixed pitch of 1.0.
        ModNetwork.sendTo(player, new S2CStorySoundPacket(sound,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, volume, pitch, true, false));
    }

    /** A positioned sound sent with the tracked flag set. */
    public static void atTracked(ServerPlayer player, StorySound sound, Vec3 origin, float volume) {
        ModNetwork.sendTo(player, new S2CStorySoundPacket(sound,
                origin.f_82479_, origin.f_82480_, origin.f_82481_, volume, 1.0f, true, true));
    }

    /** A sound without a world position. */
    public static void direct(ServerPlayer player, StorySound sound, float volume) {
        // The coordinates are zeros and the position flag is off.
        ModNetwork.sendTo(player, new S2CStorySoundPacket(sound, 0.0, 0.0, 0.0, volume, 1.0f, false, false));
    }

    /** A looping sound at {@code pos}; it plays until stopped. */
    public static void loopAt(ServerPlayer player, StorySound sound, Vec3 pos, float volume) {
        // The loop is recorded before it is sent, so a later stopLoops covers it.
        looping(player, sound);
        ModNetwork.sendTo(player, new S2CStorySoundPacket(sound,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, volume, 1.0f, true, false, true));
    }

    /** A looping sound without a world position. */
    public static void loop(ServerPlayer player, StorySound sound, float volume) {
        // The loop is recorded before it is sent, so a later stopLoops covers it.
        looping(player, sound);
        ModNetwork.sendTo(player, new S2CStorySoundPacket(
                sound, 0.0, 0.0, 0.0, volume, 1.0f, false, false, true));
    }

    /** Every sound ever started as a loop, so stopping can cut all of them. */
    private static final Set<StorySound> LOOPED = EnumSet.noneOf(StorySound.class);

    /** The players that have had a loop started on them and not yet stopped or forgotten. */
    private static final Set<UUID> WITH_LOOPS = new HashSet<>();

    private static void looping(ServerPlayer player, StorySound sound) {
        // LOOPED only ever grows and is shared by all players, so stopLoops sends a stop for every
        // sound ever looped by anyone.
        LOOPED.add(sound);
        // One static set serves all players; the entry stays until stopLoops or forget removes it.
        WITH_LOOPS.add(player.m_20148_());
    }

    /** Whether the player may still have a loop playing. */
    public static boolean mayLoop(ServerPlayer player) {
        // This only means a loop was started and not yet stopped or forgotten here; the client may
        // have ended it already.
        return WITH_LOOPS.contains(player.m_20148_());
    }

    /** Cut every looped sound for a player and drop them from {@link #mayLoop}. */
    public static void stopLoops(ServerPlayer player) {
        WITH_LOOPS.remove(player.m_20148_());
        // A stop goes out for each recorded sound, including sounds never played for this player.
        for (StorySound sound : LOOPED) {
            stop(player, sound);
        }
    }

    /** Drop the loop bookkeeping for a player. */
    public static void forget(UUID player) {
        // No packet is sent, so any loop already playing on the client keeps going.
        WITH_LOOPS.remove(player);
    }

    /** Cut one sound. */
    public static void stop(ServerPlayer player, StorySound sound) {
        ModNetwork.sendTo(player, new S2CStopStorySoundPacket(sound));
    }

    /**
     * A vanilla sound for the player's whole audience: every member gets the same position and the
     * same seed.
     */
    public static void vanillaAt(ServerPlayer player, SoundEvent sound,
            Vec3 pos, float volume, float pitch) {
        // One seed is drawn once and shared, so every listener hears the same variant of the
        // sound.
        long seed = player.m_217043_().m_188505_();
        for (ServerPlayer p : StoryGroups.audience(player)) {
            // Audience members without a connection are skipped.
            if (p.f_8906_ != null) {
                // The source is always HOSTILE, so the hostile volume slider governs these sounds.
                p.f_8906_.m_9829_(new ClientboundSoundPacket(
                        BuiltInRegistries.f_256894_.m_263177_(sound),
                        SoundSource.HOSTILE,
                        pos.f_82479_, pos.f_82480_, pos.f_82481_, volume, pitch, seed));
            }
        }
    }
}
