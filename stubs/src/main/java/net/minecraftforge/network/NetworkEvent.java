// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {}

    /** A received message's context: its direction, its sender on the server, and the receiving side's main thread. */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The sending player for a message to the server; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            (direction == NetworkDirection.PLAY_TO_SERVER ? ChannelHooks.serverExecutor : ChannelHooks.clientExecutor).accept(() -> {
                try {
                    work.run();
                    future.complete(null);
                } catch (RuntimeException e) {
                    future.completeExceptionally(e);
                    throw e;
                }
            });
            return future;
        }

        /**
         * Does nothing here; in Forge it records that the packet was handled.
         */
        public void setPacketHandled(boolean handled) {
        }
    }
}
