// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/** Draws block models; nothing is drawn on the stand-in. */
public class BlockRenderDispatcher {
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
    }
}
