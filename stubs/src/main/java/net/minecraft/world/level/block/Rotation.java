// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A turn about the vertical axis, in quarter turns clockwise seen from above. */
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    /** rotate(direction): horizontal directions turn, up and down stay. */
    public Direction m_55954_(Direction dir) {
        if (dir.m_122434_() == Direction.Axis.Y) return dir;
        for (int i = 0; i < ordinal(); i++) dir = dir.m_122427_();
        return dir;
    }

    /** rotate(value, size): a value of a size-step full turn (sign rotations) turned the same way. */
    public int m_55949_(int value, int size) {
        // Always floorMod-reduced here; Minecraft returns value unchanged for NONE.
        return Math.floorMod(value + ordinal() * size / 4, size);
    }
}
