// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.packs.resources.ResourceManager;

/** A texture: an id on the (absent) graphics card. */
public abstract class AbstractTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected int id = -1;

    public abstract void m_6704_(ResourceManager manager) throws IOException;

    public int m_117963_() {
        // Ids come from a counter starting at 1 here, unlike Minecraft, which asks OpenGL for one.
        if (id == -1) id = NEXT_ID.getAndIncrement();
        return id;
    }

    public void m_117960_(boolean blur, boolean mipmap) {
    }
}
