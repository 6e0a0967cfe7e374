// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * What the in-process loopback needs from the engine, set by the start (server and client halves):
 * which server player is this JVM's client, and where each side runs its main-thread work.
 */
public final class ChannelHooks {
    /** The server player whose client runs in this JVM (null: no client connected); S2C packets reach the client only for it. */
    public static volatile Supplier<ServerPlayer> localPlayer = () -> null;
    /** The server player that this JVM's client packets come from (the local player by default). */
    public static volatile Supplier<ServerPlayer> clientSender = () -> localPlayer.get();
    /** Runs work on the server's main thread (now, by default). */
    public static volatile Consumer<Runnable> serverExecutor = Runnable::run;
    /** Runs work on the client's main thread (now, by default). */
    public static volatile Consumer<Runnable> clientExecutor = Runnable::run;

    private ChannelHooks() {}
}
