// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Something hung on a wall block face: an item frame or a painting. */
public abstract class HangingEntity extends Entity {
    protected BlockPos pos;
    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos, Direction facing) {
        this(type, level);
        this.pos = pos;
        this.direction = facing;
        // The entity sits at the block's centre and bottom here; Minecraft places it against the
        // wall face according to its size.
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    @Override protected void m_8097_() {}
    /** readAdditionalSaveData: the block it hangs at and the way it faces. */
    @Override protected void m_7378_(CompoundTag tag) {
        pos = NbtUtils.m_129239_(tag.m_128469_("Hanging"));
        direction = Direction.values()[tag.m_128451_("Facing")];
    }

    @Override protected void m_7380_(CompoundTag tag) {
        // The block is saved under "Hanging" here, unlike Minecraft, which saves TileX, TileY and
        // TileZ.
        if (pos != null) tag.m_128365_("Hanging", NbtUtils.m_129224_(pos));
        tag.m_128405_("Facing", direction.ordinal());
    }

}
