/*
 * Draws an apparition entity as a single upright quad that turns toward the camera, with its
 * bottom edge on the ground. Each frame, render interpolates the entity position and asks
 * ApparitionGeometry for the visual position, height, alpha, roll, mirroring and frame. It then
 * adds jitter, a clamped facing and a raised block-light floor. For sighting animations in the
 * dark it also draws two rim quads from a silhouette texture. Textures are registered on first use
 * through ApparitionTextures and drawn with the per-texture type from ApparitionRenderTypes.
 */
package com.quanevio.mulberry_county.client.render;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionEntity;
import com.quanevio.mulberry_county.entity.ApparitionGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 年代幽影的實際繪製：
 * 把貼圖畫成一片面向攝影機的平面，底邊貼在地面上「站」著，
 * 位置、高度、透明度由 {@link ApparitionGeometry} 算出，
 * 並依 {@link ApparitionAnim} 加上抖動、側傾與夜間外光暈。
 */
@OnlyIn(Dist.CLIENT)
public class ApparitionRenderer<T extends ApparitionEntity> extends EntityRenderer<T> {
    /**
     * Block-light floor for animations that are neither scare nor sighting ones. Sighting
     * animations raise it to at least 10, and scare animations use 13 whatever it is.
     */
    private final int minBlockLight;

    /** 抖動動畫用的客戶端亂數。 */
    private final RandomSource jitter = RandomSource.m_216327_();

    public ApparitionRenderer(EntityRendererProvider.Context context, float shadowRadius, int minBlockLight) {
        super(context);
        this.f_114477_ = shadowRadius;
        // 較淡的陰影。
        this.f_114478_ = 0.55F;
        this.minBlockLight = minBlockLight;
    }

    @Override
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // 看不見這種幽影的玩家不渲染它。
        return entity.isVisibleTo(Minecraft.m_91087_().f_91074_)
                && super.m_5523_(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Nothing is drawn for the NONE apparition or for one without a texture. These returns
        // come before anything is pushed on the pose stack, so no cleanup is needed.
        Apparition apparition = entity.getApparition();
        if (apparition == Apparition.NONE) {
            return;
        }
        if (apparition.texture() == null) {
            return;
        }
        Vec3 cam = this.f_114476_.f_114358_.m_90583_();
        // 插值後的實體座標。
        double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
        // The geometry receives the interpolated position, only the camera's horizontal
        // coordinates, and the animation time at this partial tick.
        ApparitionGeometry.Visual visual = ApparitionGeometry.visual(entity, ex, ey, ez, cam.f_82479_, cam.f_82481_, entity.animElapsed(partialTick));
        // Nearly invisible apparitions are skipped. At 0.01 the alpha byte computed below would
        // only be 2 of 255.
        if (visual.alpha() <= 0.01F) {
            return;
        }
        // Offsets from the interpolated entity position to where the geometry places the quad. The
        // translation below applies them.
        double ox = visual.x() - ex;
        double oy = visual.y() - ey;
        double oz = visual.z() - ez;
        ApparitionAnim anim = entity.getAnim();
        // 「不穩」動畫加上客戶端側的微抖動。
        if (anim == ApparitionAnim.JITTER) {
            // Each draw is shifted by 0.5 to center it on zero. If draws fall between 0 and 1,
            // JITTER moves x and z by up to 0.035 and y by up to 0.02. HUNT and LUNGE move only x
            // and z, by up to 0.015. New values are drawn on every frame.
            ox += (jitter.m_188501_() - 0.5F) * 0.07F;
            oy += (jitter.m_188501_() - 0.5F) * 0.04F;
            oz += (jitter.m_188501_() - 0.5F) * 0.07F;
        } else if (anim == ApparitionAnim.HUNT || anim == ApparitionAnim.LUNGE) {
            ox += (jitter.m_188501_() - 0.5F) * 0.03F;
            oz += (jitter.m_188501_() - 0.5F) * 0.03F;
        }

        // Every transform from here on is undone by the matching call at the end of the method.
        pose.m_85836_();
        pose.m_85837_(ox, oy, oz);

        // 面向攝影機的水平朝向。
        double dx = cam.f_82479_ - visual.x();
        double dz = cam.f_82481_ - visual.z();
        // atan2 of the horizontal offset from the visual position to the camera gives the rotation
        // about the vertical axis that turns the quad's face toward the camera.
        float yaw = (float) Math.atan2(dx, dz);
        // 有朝向的幽影：看攝影機的角度限制在正對朝向內側的 ±maxTurnDegrees 之內。
        Direction facing = entity.getFacing();
        if (apparition.maxTurnDegrees() > 0.0F && facing != null) {
            // straightIn points against the facing direction. The yaw is then held within
            // maxTurnDegrees of it, so a faced apparition never turns past that limit.
            float straightIn = (float) Math.atan2(-facing.m_122429_(), -facing.m_122431_());
            float limit = apparition.maxTurnDegrees() * 0.017453292F;
            // The difference is converted to degrees for the helper, back to radians, and clamped
            // to ±limit. With straightIn 0, maxTurnDegrees 30 and a camera yaw of 1.0 rad, the
            // limit is about 0.524 rad and yaw becomes 0.524.
            yaw = straightIn + Mth.m_14036_(Mth.m_14177_((yaw - straightIn) * 57.295776F) * 0.017453292F, -limit, limit);
        }
        pose.m_252781_(Axis.f_252436_.m_252961_(yaw));
        float height = visual.height();
        // 寬度依貼圖比例與 widthScale 縮放。
        float width = height * apparition.aspect() * visual.widthScale();
        // 以半高為軸做側傾。
        if (visual.roll() != 0.0F) {
            // Translating up, rotating and translating back puts the pivot of the roll at
            // mid-height instead of at the feet.
            pose.m_252880_(0.0F, height * 0.5F, 0.0F);
            pose.m_252781_(Axis.f_252403_.m_252961_(visual.roll()));
            pose.m_252880_(0.0F, -height * 0.5F, 0.0F);
        }
        // 鏡像時翻轉 UV，錨點也改從另一側算。
        float pivot = visual.mirror() ? 1.0F - apparition.pivotU() : apparition.pivotU();
        // pivotU is the share of the width left of the anchor. With width 1 and pivotU 0.4, left
        // is -0.4 and right 0.6. Mirrored, the pivot becomes 0.6, giving -0.6 and 0.4, so the same
        // texture column stays on the anchor after the UV flip.
        float left = -width * pivot;
        float right = width * (1.0F - pivot);

        // The frame-specific texture is registered before its render type is requested.
        ResourceLocation texture = apparition.texture(visual.frame());
        ApparitionTextures.ensure(texture);
        VertexConsumer vc = buffers.m_6299_(ApparitionRenderTypes.apparition(texture));
        // 方塊光下限：驚嚇動畫 13，目擊類動畫至少 10，其餘用 minBlockLight；天空光照舊。
        boolean scare = anim == ApparitionAnim.LUNGE || anim == ApparitionAnim.CRAWL_RUSH || anim == ApparitionAnim.PEER;
        boolean sighting = anim == ApparitionAnim.SWAY || anim == ApparitionAnim.CRAWL
                || anim == ApparitionAnim.PERCH || anim == ApparitionAnim.TAKE_OFF
                || anim == ApparitionAnim.HOVER || anim == ApparitionAnim.TILT_FADE
                || anim == ApparitionAnim.FLEE;
        // Scare takes priority over sighting, and the floor can only raise block light. A packed
        // block light of 5 with minBlockLight 7 becomes 10 for a sighting animation, 13 for a
        // scare and 7 otherwise. A brighter spot keeps its own value.
        int floor = scare ? 13 : (sighting ? Math.max(minBlockLight, 10) : minBlockLight);
        int light = LightTexture.m_109885_(Math.max(LightTexture.m_109883_(packedLight), floor), LightTexture.m_109894_(packedLight));
        // Alpha is converted to a byte and clamped to 0–255 for geometry values outside 0 to 1.
        int alpha = Mth.m_14045_((int) (visual.alpha() * 255.0F), 0, 255);
        float u0 = visual.mirror() ? 1.0F : 0.0F;
        float u1 = visual.mirror() ? 0.0F : 1.0F;
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        // 本體用白色著色。
        vertex(vc, matrix, normal, left, 0.0F, u0, 1.0F, alpha, light);
        vertex(vc, matrix, normal, right, 0.0F, u1, 1.0F, alpha, light);
        vertex(vc, matrix, normal, right, height, u1, 0.0F, alpha, light);
        vertex(vc, matrix, normal, left, height, u0, 0.0F, alpha, light);

        // 目擊類動畫在天色變暗時另畫兩圈放大 10%／26% 的冷白外光暈；沒有 rim 貼圖就跳過。
        float night = sighting ? nightness(entity, partialTick) : 0.0F;
        ResourceLocation rim = night > 0.02F ? ApparitionTextures.rim(texture) : null;
        if (rim != null) {
            VertexConsumer rc = buffers.m_6299_(ApparitionRenderTypes.apparition(rim));
            // 光暈往後推 3 cm，墊在本體後方。
            pose.m_252880_(0.0F, 0.0F, -0.03F);
            float cx = (left + right) * 0.5F;
            // Rim alpha follows both body alpha and darkness. At full alpha and full night the
            // inner rim gets 61 and the outer rim 30.
            float strength = visual.alpha() * night;
            rimQuad(rc, pose, cx, left, right, height, 0.10F, (int) (60.0F * 1.02F * strength), u0, u1);
            rimQuad(rc, pose, cx, left, right, height, 0.26F, (int) (30.0F * 1.02F * strength), u0, u1);
        }

        pose.m_85849_();
    }

    /** 天色越暗越接近 1；非客戶端世界給 0。 */
    private static float nightness(ApparitionEntity entity, float partialTick) {
        if (entity.m_9236_() instanceof ClientLevel level) {
            // The level value is inverted, divided by 0.8 and clamped. A value of 0.6 gives 0.5,
            // and anything at or below 0.2 gives 1.
            return Mth.m_14036_((1.0F - level.m_104805_(partialTick)) / 0.8F, 0.0F, 1.0F);
        }
        return 0.0F;
    }

    /** 冷白外光暈四邊形：依 margin 向外擴大，與本體同 u 區間。 */
    private static void rimQuad(
            VertexConsumer vc, PoseStack pose, float cx, float left, float right,
            float height, float margin, int alpha, float u0, float u1
    ) {
        // Alpha 0 or 1 skips the quad, so a very weak rim is not drawn at all.
        if (alpha <= 1) {
            return;
        }
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        // Scaling about the center by sx widens each side by exactly margin. With left -0.4, right
        // 0.6 and margin 0.1, sx is 1.2 and the edges move to -0.5 and 0.7. The 0.05 floor keeps a
        // near-zero width from inflating the scale.
        float sx = 1.0f + 2.0f * margin / Math.max(0.05f, right - left);
        float l = cx + (left - cx) * sx;
        float r = cx + (right - cx) * sx;
        // Bottom and top move out by the same margin, so the rim also reaches below the feet.
        float bottom = -margin;
        float top = height + margin;
        // 全亮。
        rimVertex(vc, matrix, normal, l, bottom, u0, 1.0f, alpha, 0x00F000F0);
        rimVertex(vc, matrix, normal, r, bottom, u1, 1.0f, alpha, 0x00F000F0);
        rimVertex(vc, matrix, normal, r, top, u1, 0.0f, alpha, 0x00F000F0);
        rimVertex(vc, matrix, normal, l, top, u0, 0.0f, alpha, 0x00F000F0);
    }

    private static void rimVertex(
            VertexConsumer vc, Matrix4f matrix, Matrix3f normal, float x, float y,
            float u, float v, int alpha, int light
    ) {
        // Same layout as the body vertex, but tinted with a fixed cool colour. The silhouette
        // texture is white, so this tint alone sets the rim colour.
        vc.m_252986_(matrix, x, y, 0.0F).m_6122_(190, 200, 214, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    private static void vertex(
            VertexConsumer vc, Matrix4f matrix, Matrix3f normal, float x, float y,
            float u, float v, int alpha, int light
    ) {
        // The white tint leaves texture colours as they are and carries the computed alpha.
        vc.m_252986_(matrix, x, y, 0.0F).m_6122_(255, 255, 255, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // Falls back to the UNKNOWN_FULL_BODY texture when the apparition has none.
        ResourceLocation texture = entity.getApparition().texture();
        return texture != null ? texture : Apparition.UNKNOWN_FULL_BODY.texture();
    }
}
