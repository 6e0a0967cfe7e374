/*
 * Per-player story state written to an NBT tag by save and rebuilt by load. Code that changes a
 * field calls markDirty, which flags the owning StorySavedData for saving. owner is not written by
 * save and is left null by load, so markDirty does nothing until owner is set.
 */
package com.quanevio.mulberry_county.story;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;

/**
 * 单个玩家的持久记录。
 */
public final class PlayerRecord {
    /**
     * 玩家是否已经抵达。
     */
    public boolean arrived;

    /**
     * 迷宫中的床的位置。
     */
    @Nullable
    public BlockPos mazeBed;

    /**
     * 进入荒原之前的位置，遣返用。
     */
    @Nullable
    public ReturnPoint flatBiomeReturn;

    /**
     * 所属存档，用于标记需要保存。
     */
    @Nullable
    transient StorySavedData owner;

    /**
     * 修改了字段之后调用，把所属存档标记为需要保存。
     */
    public void markDirty() {
        if (owner != null) {
            owner.m_77762_();
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("arrived", arrived);
        // Null fields are left out of the tag, and load treats a missing key as null, so save then
        // load gives back the same null fields.
        if (mazeBed != null) {
            tag.m_128365_("mazeBed", NbtUtils.m_129224_(mazeBed));
        }
        if (flatBiomeReturn != null) {
            tag.m_128365_("flatBiomeReturn", flatBiomeReturn.save());
        }
        return tag;
    }

    public static PlayerRecord load(CompoundTag tag) {
        PlayerRecord r = new PlayerRecord();
        r.arrived = tag.m_128471_("arrived");
        // Each optional field is read only when its key exists, mirroring the checks in save.
        r.mazeBed = tag.m_128441_("mazeBed") ? NbtUtils.m_129239_(tag.m_128469_("mazeBed")) : null;
        r.flatBiomeReturn = tag.m_128441_("flatBiomeReturn") ? ReturnPoint.load(tag.m_128469_("flatBiomeReturn")) : null;
        return r;
    }
}
