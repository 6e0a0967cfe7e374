// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** The server has loaded its levels and is about to tick. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
