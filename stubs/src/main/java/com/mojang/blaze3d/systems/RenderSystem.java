// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Render state switches do nothing; work recorded for the render thread waits in a queue. */
public final class RenderSystem {
    private static final Queue<Runnable> RECORDED = new ConcurrentLinkedQueue<>();
    private static volatile Thread renderThread;

    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    /** The stand-in's start names its render thread; before that, any thread counts (init). */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThreadOrInit() {
        Thread t = renderThread;
        return t == null || t == Thread.currentThread();
    }

    public static void recordRenderCall(Runnable call) {
        RECORDED.add(call);
    }

    /** Runs the recorded calls; the stand-in's frame calls this on the render thread. */
    public static void replayQueue() {
        Runnable call;
        while ((call = RECORDED.poll()) != null) call.run();
    }
}
