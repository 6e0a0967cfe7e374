// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named render type: vertex format, mode and state. Nothing is drawn with it here. */
public abstract class RenderType extends RenderStateShard {
    private static final RenderType GUI = m_173215_("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256,
            false, false, CompositeState.m_110628_().m_110691_(false));

    private static final RenderType SOLID = m_173215_("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 2097152,
            true, false, CompositeState.m_110628_().m_110691_(true));
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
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
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    @Override
    public String toString() {
        return "RenderType[" + f_110133_ + ":" + format + "," + mode + "," + bufferSize + "]";
    }

    static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> state.shards.forEach(RenderStateShard::m_110185_),
                    () -> state.shards.forEach(RenderStateShard::m_110188_));
        }
    }

    /** The state pieces of a render type. */
    public static final class CompositeState {
        final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private final Map<Class<?>, RenderStateShard> shards = new LinkedHashMap<>();

            private CompositeStateBuilder set(Class<?> kind, RenderStateShard shard) {
                shards.put(kind, shard);
                return this;
            }

            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shard) {
                return set(RenderStateShard.ShaderStateShard.class, shard);
            }

            public CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard shard) {
                return set(RenderStateShard.EmptyTextureStateShard.class, shard);
            }

            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard shard) {
                return set(RenderStateShard.TransparencyStateShard.class, shard);
            }

            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard shard) {
                return set(RenderStateShard.CullStateShard.class, shard);
            }

            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard shard) {
                return set(RenderStateShard.LightmapStateShard.class, shard);
            }

            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard shard) {
                return set(RenderStateShard.OverlayStateShard.class, shard);
            }

            public CompositeState m_110691_(boolean outline) {
                // The outline flag asks for an outline pass, which draws nothing here either.
            return new CompositeState(List.copyOf(shards.values()));
            }
        }
    }
}
