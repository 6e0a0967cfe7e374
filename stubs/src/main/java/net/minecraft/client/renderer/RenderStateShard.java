// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** One piece of render state, by name. Nothing is set up with it here. */
public abstract class RenderStateShard {
    protected final String f_110133_;

    public static final ShaderStateShard f_173066_ = new ShaderStateShard("entity_translucent");
    public static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    public static final CullStateShard f_110110_ = new CullStateShard(false);
    public static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    public static final OverlayStateShard f_110154_ = new OverlayStateShard(true);

    public RenderStateShard(String name) {
        this.f_110133_ = name;
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * The game's constructor takes a supplier of the shader instance, not a name, so this stub
         * loads and binds no shader.
         */
        public ShaderStateShard(String shader) {
            super("shader_state[" + shader + "]");
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(String name) {
            super(name);
        }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "(blur=" + blur + ", mipmap=" + mipmap + ")]");
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super("cull[" + cull + "]");
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap[" + lightmap + "]");
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay[" + overlay + "]");
        }
    }
}
