// Stand-in for the host (Minecraft): holds only what the mod calls.
package com.mojang.blaze3d.audio;

/** One playing source. Nothing is heard; it keeps whether it is paused or stopped. */
public class Channel {
    private boolean paused;
    private boolean stopped;

    public void m_83677_() {
        if (!stopped) paused = true;
    }

    public void m_83678_() {
        paused = false;
    }

    public void stop() {
        stopped = true;
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
