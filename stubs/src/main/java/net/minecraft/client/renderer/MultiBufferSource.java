// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Buffers by render type. Nothing is drawn: vertices are dropped and a batch end does nothing. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DROP = new VertexConsumer() {};

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return DROP;
        }

        public void m_109911_() {
        }
    }
}
