// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Resource m_215593_(ResourceLocation location) throws IOException;

    default InputStream m_215595_(ResourceLocation location) throws IOException {
        return m_215593_(location).m_215507_();
    }

    /** Resources from the class path under a root folder ("assets" or "data"): root/namespace/path. */
    static ResourceManager ofClasspath(String root) {
        return location -> {
            String name = root + "/" + location.m_135827_() + "/" + location.m_135815_();
            if (ResourceManager.class.getClassLoader().getResource(name) == null) {
                throw new FileNotFoundException(location.toString());
            }
            return new Resource(() -> {
                InputStream in = ResourceManager.class.getClassLoader().getResourceAsStream(name);
                if (in == null) throw new FileNotFoundException(location.toString());
                return in;
            });
        };
    }
}
