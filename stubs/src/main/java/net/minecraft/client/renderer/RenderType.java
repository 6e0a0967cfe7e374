// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/** A named render type: vertex format, mode and state. Nothing is drawn with it here. */
public abstract class RenderType extends RenderStateShard {
    private static final RenderType GUI = m_173215_("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256,
            false, false, CompositeState.m_110628_().m_110691_(false));

    private static final RenderType SOLID = m_173215_("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 2097152,
            true, false, CompositeState.m_110628_().m_110691_(true));
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    /**
     * The crumbling and sort flags and both state actions are ignored here, unlike Minecraft,
     * which keeps them on the render type.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** solid: opaque block models. */
    public static RenderType m_110451_() {
        return SOLID;
    }

    public static RenderType m_285907_() {
        return GUI;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The state argument is dropped and the setup and clear actions do nothing here, unlike
        // Minecraft, whose render type keeps its composite state and applies it around each draw.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {
        };
    }

    @Override
    public String toString() {
        return "RenderType[" + f_110133_ + ":" + format + "," + mode + "," + bufferSize + "]";
    }

    /** The state pieces of a render type: nothing is set up with them here, so none is kept. */
    public static final class CompositeState {
        private CompositeState() {
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shard) {
                return this;
            }

            public CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard shard) {
                return this;
            }

            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard shard) {
                return this;
            }

            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard shard) {
                return this;
            }

            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard shard) {
                return this;
            }

            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard shard) {
                return this;
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
