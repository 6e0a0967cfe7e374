// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A server player without a client or connection (machines acting as players). */
public class FakePlayer extends ServerPlayer {
    /**
     * Overrides nothing, unlike Forge's FakePlayer, which ignores damage and skips its tick.
     */
    public FakePlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(server, level, profile);
    }
}
