// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/** Draws block models. The stand-in has no baked models: a MODEL-shaped block is a full cube (its six faces go to the buffer). */
public class BlockRenderDispatcher {
    private static final float[][] FACES = {
        {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
        {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0}, {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
        {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}};

    /** renderSingleBlock */
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (state.m_60799_() != RenderShape.MODEL) return;
        // Every block goes to the solid buffer and the overlay is ignored here, unlike Minecraft,
        // which uses the model's render type.
        VertexConsumer out = buffers.m_6299_(RenderType.m_110451_());
        Matrix4f matrix = pose.m_85850_().m_252922_();
        for (float[] face : FACES) {
            for (int v = 0; v < 12; v += 3) {
                out.m_252986_(matrix, face[v], face[v + 1], face[v + 2]).m_6122_(255, 255, 255, 255).m_85969_(light).m_5752_();
            }
        }
    }
}
