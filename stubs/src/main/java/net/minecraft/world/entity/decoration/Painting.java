// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A painting of one variant on a wall. */
public class Painting extends HangingEntity {
    private Holder<PaintingVariant> variant;

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    public Painting(Level level, BlockPos pos, Direction facing, Holder<PaintingVariant> variant) {
        super(EntityType.PAINTING, level, pos, facing);
        this.variant = variant;
    }

    public Holder<PaintingVariant> variant() { return variant; }
}
