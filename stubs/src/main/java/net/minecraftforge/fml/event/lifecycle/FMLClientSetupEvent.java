// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

/** Posted on each mod bus after common setup, on the client only. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
