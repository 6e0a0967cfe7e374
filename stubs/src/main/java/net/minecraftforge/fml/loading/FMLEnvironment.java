// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** The side this JVM runs as; the start sets it before loading (client by default). */
public final class FMLEnvironment {
    public static volatile Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
