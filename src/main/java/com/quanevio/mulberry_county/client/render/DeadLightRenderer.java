/*
 * Renders the block state stored in a dead-light block entity in place of the block, using the
 * block dispatcher taken from the renderer context. Each frame it reads the stored state and skips
 * states that cannot be drawn as a model. It then draws the rest with the block part of the light
 * set to zero.
 */
package com.quanevio.mulberry_county.client.render;

import com.quanevio.mulberry_county.block.DeadLightBlock;
import com.quanevio.mulberry_county.block.DeadLightBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Draws a dead light's cached original blockstate as a normal baked model.
 * Block light is dropped so the model renders with sky light only.
 */
@OnlyIn(Dist.CLIENT)
public class DeadLightRenderer implements BlockEntityRenderer<DeadLightBlockEntity> {
    private final BlockRenderDispatcher blocks;

    public DeadLightRenderer(BlockEntityRendererProvider.Context context) {
        this.blocks = context.m_173584_();
    }

    @Override
    public void m_6922_(
            DeadLightBlockEntity be,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        BlockState original = be.original();
        // Air, another dead light, and any state whose render shape is not MODEL are skipped, so a
        // stored dead light is never drawn through this path.
        if (original.m_60795_() || original.m_60734_() instanceof DeadLightBlock || original.m_60799_() != RenderShape.MODEL) {
            return;
        }
        // The packed light keeps the incoming sky part and sets the block part to 0. The overlay
        // is passed on unchanged.
        blocks.m_110912_(original, pose, buffers, LightTexture.m_109885_(0, LightTexture.m_109894_(light)), overlay);
    }
}
