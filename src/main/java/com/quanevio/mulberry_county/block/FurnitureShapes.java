/*
 * Static helpers that turn pixel boxes into block shapes and turn a north-facing shape into its
 * east, south and west copies. px builds the authored shape. rotate spins each of its boxes about
 * the block centre, one quarter turn at a time. horizontal collects the four results into a map
 * that blocks look up by facing.
 */
package com.quanevio.mulberry_county.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Helpers for custom furniture shapes.
 *
 * Shapes are authored against the block facing NORTH and rotated for the
 * other horizontal directions.
 */
public final class FurnitureShapes {

    private FurnitureShapes() {}

    /** Build a shape from {@code {x0,y0,z0,x1,y1,z1}} boxes given in pixels (1px = 1/16 block). */
    public static VoxelShape px(double[]... boxes) {
        // Starts empty, and each box is unioned in turn; with no boxes the result is empty.
        VoxelShape shape = Shapes.m_83040_();
        for (double[] b : boxes) {
            // Pixels divide by 16, so {3, 0, 2, 13, 0.5, 14} becomes 0.1875, 0, 0.125, 0.8125,
            // 0.03125, 0.875.
            shape = Shapes.m_83110_(shape,
                    Shapes.m_83048_(b[0] / 16.0, b[1] / 16.0, b[2] / 16.0,
                            b[3] / 16.0, b[4] / 16.0, b[5] / 16.0));
        }
        return shape.m_83296_();
    }

    /** Rotate a north-facing shape to the given horizontal direction. */
    public static VoxelShape rotate(VoxelShape north, Direction to) {
        int turns = switch (to) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        // NORTH, and any non-horizontal direction, return the input unchanged.
        if (turns == 0) return north;
        VoxelShape out = Shapes.m_83040_();
        // The shape is handled box by box: each turned box is unioned into out in place of its
        // original.
        for (AABB box : north.m_83299_()) {
            // Only x and z turn; the y range of each box is kept.
            double x0 = box.f_82288_, z0 = box.f_82290_, x1 = box.f_82291_, z1 = box.f_82293_;
            for (int i = 0; i < turns; i++) {
                // (x, z) -> (1 - z, x) per quarter turn
                double nx0 = 1 - z1, nz0 = x0, nx1 = 1 - z0, nz1 = x1;
                x0 = nx0; z0 = nz0; x1 = nx1; z1 = nz1;
            }
            out = Shapes.m_83110_(out, Shapes.m_83048_(x0, box.f_82289_, z0, x1, box.f_82292_, z1));
        }
        return out.m_83296_();
    }

    /** Precompute per-direction shapes. */
    public static Map<Direction, VoxelShape> horizontal(VoxelShape north) {
        Map<Direction, VoxelShape> map = new EnumMap<>(Direction.class);
        // Only the four horizontal directions get an entry.
        for (Direction d : Direction.Plane.HORIZONTAL) map.put(d, rotate(north, d));
        // The map holds four entries, so callers that need UP or DOWN, such as ClawMarksBlock, add
        // those themselves.
        return map;
    }
}
