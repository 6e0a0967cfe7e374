// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Textures by location. A texture that fails to load is registered as the missing texture instead. */
public class TextureManager {
    private static final AbstractTexture MISSING = new AbstractTexture() {
        @Override
        public void m_6704_(ResourceManager manager) {
        }
    };

    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture loaded;
        try {
            texture.m_6704_(resourceManager);
            loaded = texture;
        } catch (IOException e) {
            // The failure passes silently here, unlike Minecraft, which logs a warning naming the
            // location.
            loaded = MISSING;
        }
        // A texture already under this location is simply dropped here, unlike Minecraft, which
        // closes it.
        byPath.put(location, loaded);
    }

    /** getTexture: the texture at this location, loaded from the resources on first use (the missing texture when absent). */
    public AbstractTexture m_118506_(ResourceLocation location) {
        if (!byPath.containsKey(location)) m_118495_(location, new ResourceTexture(location));
        return byPath.get(location);
    }

    public AbstractTexture m_174786_(ResourceLocation location, @Nullable AbstractTexture fallback) {
        return byPath.getOrDefault(location, fallback);
    }

    /** A texture read from one resource file; the stand-in only checks that the file is there. */
    private static final class ResourceTexture extends AbstractTexture {
        private final ResourceLocation location;

        ResourceTexture(ResourceLocation location) {
            this.location = location;
        }

        @Override
        public void m_6704_(ResourceManager manager) throws IOException {
            manager.m_215595_(location).close();
        }
    }
}
