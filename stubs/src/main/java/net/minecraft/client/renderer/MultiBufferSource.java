// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Buffers by render type. Nothing is drawn: each vertex ended is only counted, by render type name. */
    class BufferSource implements MultiBufferSource {
        private final Map<String, Integer> vertices = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return new VertexConsumer() {
                @Override
                public void m_5752_() {
                    vertices.merge(type.f_110133_, 1, Integer::sum);
                }
            };
        }

        /**
         * Nothing is ended and the counts are kept in this stub; Minecraft's version draws and
         * clears every pending buffer.
         */
        public void m_109911_() {
        }

        /** How many vertices of this render type were given so far. */
        public int vertices(String renderType) {
            return vertices.getOrDefault(renderType, 0);
        }
    }
}
