// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A block position in a given level; equal by dimension and position. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    public GlobalPos {
        pos = pos.m_7949_();
    }

    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }
    public ResourceKey<Level> m_122640_() { return dimension; }
    public BlockPos m_122646_() { return pos; }
}
