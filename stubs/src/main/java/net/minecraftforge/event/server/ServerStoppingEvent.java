// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server is about to save and shut down. */
public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
