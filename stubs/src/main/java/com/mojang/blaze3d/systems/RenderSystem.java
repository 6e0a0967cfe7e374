// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.systems;

/** Render state switches do nothing; every thread counts as the render thread. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static boolean isOnRenderThreadOrInit() {
        return true;
    }

    /** Work for the render thread runs at once (any thread is it). */
    public static void recordRenderCall(Runnable call) {
        call.run();
    }
}
