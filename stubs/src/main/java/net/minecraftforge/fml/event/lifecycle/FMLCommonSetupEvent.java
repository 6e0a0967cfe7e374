// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

/** Posted on each mod bus after the registries are filled, on both sides. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
