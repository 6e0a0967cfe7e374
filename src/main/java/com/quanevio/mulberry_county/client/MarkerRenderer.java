/*
 * Draws a bobbing "!" above each position in ClientWorldInfo.markers, once per frame at the
 * after-particles stage. Each marker is turned to face the camera and grows with distance. It is
 * drawn twice, once see-through so it shows behind walls and once normally, and all the text is
 * flushed in a single batch after the loop.
 */
package com.quanevio.mulberry_county.client;

import com.quanevio.mulberry_county.config.ModConfigs;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Floating "!" markers over the marker blocks, inside the marker range. Visible through walls. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "mulberry_county", value = Dist.CLIENT)
public final class MarkerRenderer {

    private MarkerRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(final RenderLevelStageEvent event) {
        // Nothing is drawn when the stage is wrong, there are no markers, the range is zero or
        // less, or markers are turned off in the client config.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
            || ClientWorldInfo.markers.isEmpty()
            || ClientWorldInfo.markerRange <= 0
            || !ModConfigs.CLIENT.showMarkers.get()) return;

        var mc = Minecraft.m_91087_();
        // Also skipped when there is no level or player, or when the options flag checked here is
        // set.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        var camera = event.getCamera();
        var cam = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        var buffers = mc.m_91269_().m_110104_();
        var font = mc.f_91062_;
        // The phase advances 0.12 radians per tick; the marker bobs 0.09 blocks around a point
        // 1.05 above the block center.
        float time = (ClientStory.clientTicks + event.getPartialTick()) * 0.12f;

        for (var marker : ClientWorldInfo.markers) {
            var center = Vec3.m_82512_(marker).m_82520_(0, 1.05 + Math.sin(time) * 0.09, 0);
            double distance = center.m_82554_(cam);
            // Markers past the range are skipped, and so are markers under 0.8 blocks away, which
            // would otherwise fill the view.
            if (distance > ClientWorldInfo.markerRange || distance < 0.8) continue;

            // Each push is paired with the pop at the end of the loop, so translations and scales
            // never carry over to the next marker.
            pose.m_85836_();
            pose.m_85837_(center.f_82479_ - cam.f_82479_, center.f_82480_ - cam.f_82480_, center.f_82481_ - cam.f_82481_);
            pose.m_252781_(camera.m_253121_());
            // Up to 7 blocks the scale stays 0.05; at 14 blocks it is 0.05 × 2 = 0.1, which keeps
            // the on-screen size roughly steady beyond 7 blocks.
            float scale = 0.05f * (float) Math.max(1.0, distance / 7.0);
            pose.m_85841_(-scale, -scale, scale);
            var matrix = pose.m_85850_().m_252922_();
            String text = "!";
            float x = -font.m_92895_(text) / 2f;
            // see-through (half alpha) behind walls, then the normal pass in front
            font.m_271703_(text, x, -4f, 0x80FFD040,
                false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, 0x40000000, 0xF000F0);
            font.m_271703_(text, x, -4f, 0xFFFFD040,
                false, matrix, buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
            pose.m_85849_();
        }
        // A single flush after the loop draws the buffered text for all markers.
        buffers.m_109911_();
    }
}
