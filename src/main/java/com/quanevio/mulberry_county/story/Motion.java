/*
 * Creates the two story entity types and moves them. Both spawn methods share setup, which
 * positions the entity, sets its apparition, target and animation, registers it with StoryEntities
 * and then hands it to the level, so the entity is fully set up before it is added. glide moves an
 * entity one step per call toward a point and follows the ground, and flatLook gives a player's
 * horizontal view direction.
 */
package com.quanevio.mulberry_county.story;

import com.quanevio.mulberry_county.entity.Apparition;
import com.quanevio.mulberry_county.entity.ApparitionAnim;
import com.quanevio.mulberry_county.entity.ApparitionEntity;
import com.quanevio.mulberry_county.entity.OldManEntity;
import com.quanevio.mulberry_county.entity.StoryEntities;
import com.quanevio.mulberry_county.entity.UnknownEntity;
import com.quanevio.mulberry_county.registry.ModEntities;
import com.quanevio.mulberry_county.world.WorldUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * 剧情实体的生成与移动工具。
 */
public final class Motion {
    private Motion() {
    }

    public static UnknownEntity spawnUnknown(ServerLevel level, Vec3 pos, Apparition apparition, ApparitionAnim anim, ServerPlayer target) {
        UnknownEntity entity = ModEntities.THE_UNKNOWN.get().m_20615_(level);
        return setup(level, entity, pos, apparition, anim, target);
    }

    public static OldManEntity spawnOldMan(ServerLevel level, Vec3 pos, Apparition apparition, ApparitionAnim anim, ServerPlayer target) {
        OldManEntity entity = ModEntities.OLD_MAN.get().m_20615_(level);
        return setup(level, entity, pos, apparition, anim, target);
    }

    private static <T extends ApparitionEntity> T setup(ServerLevel level, T entity, Vec3 pos, Apparition apparition, ApparitionAnim anim, ServerPlayer target) {
        // Creating the entity can give null; failing here stops setup from going on with a null
        // entity.
        if (entity == null) {
            throw new IllegalStateException("Story entity type is not registered");
        }
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0);
        entity.setApparition(apparition);
        entity.setTarget(target.m_20148_());
        entity.setAnim(anim);
        // Ownership is registered before the level call, and ManualEvents later hands these
        // entities back through StoryEntities.release.
        StoryEntities.own(entity);
        level.m_7967_(entity);
        return entity;
    }

    /**
     * 在水平面上朝目标挪一步并贴合地面；到达目标时返回 true。
     */
    public static boolean glide(ApparitionEntity entity, Vec3 target, double speed) {
        Vec3 pos = entity.m_20182_();
        double dx = target.f_82479_ - pos.f_82479_;
        double dz = target.f_82481_ - pos.f_82481_;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // The snap happens when the remaining horizontal distance is at or below one step. For
        // example, at 0.8 blocks away with speed 1, the entity lands on the target and true is
        // returned.
        if (dist <= speed) {
            // 直接落到目标点，找不到地面时用目标的高度
            double gy = WorldUtil.groundY(entity.m_9236_(), target.f_82479_, target.f_82481_, pos.f_82480_, 2);
            entity.m_6034_(target.f_82479_, Double.isNaN(gy) ? target.f_82480_ : gy, target.f_82481_);
            return true;
        }
        // The step is the unit horizontal direction times speed. From (0, 0) toward (3, 4) with
        // speed 1, the distance is 5, so the entity moves to (0.6, 0.8).
        double nx = pos.f_82479_ + dx / dist * speed;
        double nz = pos.f_82481_ + dz / dist * speed;
        // 有地面时限速贴向地面，否则缓慢趋向目标高度
        double gy = WorldUtil.groundY(entity.m_9236_(), nx, nz, pos.f_82480_, 2);
        // The height change per call is bounded. Over ground it is at most 0.35, so a floor 1
        // block below takes three calls to reach. With no ground found, the height drifts toward
        // the target's height by at most 0.1 per call.
        double ny = Double.isNaN(gy)
                ? pos.f_82480_ + Mth.m_14008_(target.f_82480_ - pos.f_82480_, -0.1, 0.1)
                : pos.f_82480_ + Mth.m_14008_(gy - pos.f_82480_, -0.35, 0.35);
        entity.m_6034_(nx, ny, nz);
        return false;
    }

    /**
     * 玩家视线的水平方向（只取偏航角）。
     */
    public static Vec3 flatLook(ServerPlayer player) {
        return Vec3.m_82498_(0, player.m_146908_());
    }
}
