package com.quanevio.mulberry_county.story;

import com.quanevio.mulberry_county.world.WorldUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Where a story player is sent back to in the overworld, with the rotation they had.
 */
public record ReturnPoint(Vec3 pos, float yRot, float xRot) {
    /** The player's own position if they are in the overworld, otherwise the overworld spawn. */
    public static ReturnPoint inOverworld(ServerPlayer player) {
        // teleport() always targets the overworld, so a position taken in another dimension would
        // land at the wrong place; the shared spawn is used instead.
        Vec3 pos = WorldUtil.inOverworld(player) ? player.m_20182_() : overworldSpawn(player.f_8924_);
        // The player's rotation is kept even when the position falls back to spawn.
        return new ReturnPoint(pos, player.m_146908_(), player.m_146909_());
    }

    /** The overworld's shared spawn, standing on the surface. */
    public static Vec3 overworldSpawn(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        BlockPos spawn = overworld.m_220360_();
        // This heightmap ignores leaves, so a spawn under a tree lands below the canopy.
        int y = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                spawn.m_123341_(), spawn.m_123343_());
        // The half-block offset centres the player on the block, for example spawn x 10 gives
        // 10.5.
        return new Vec3(spawn.m_123341_() + 0.5, y, spawn.m_123343_() + 0.5);
    }

    public void teleport(ServerPlayer player) {
        // The target is always the overworld, whatever dimension the point was made in.
        player.m_8999_(player.f_8924_.m_129783_(), pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("x", pos.f_82479_);
        tag.m_128347_("y", pos.f_82480_);
        tag.m_128347_("z", pos.f_82481_);
        tag.m_128350_("yRot", yRot);
        tag.m_128350_("xRot", xRot);
        return tag;
    }

    public static ReturnPoint load(CompoundTag tag) {
        return new ReturnPoint(new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z")),
                tag.m_128457_("yRot"), tag.m_128457_("xRot"));
    }
}
