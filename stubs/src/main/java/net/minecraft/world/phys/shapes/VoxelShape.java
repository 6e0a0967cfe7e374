// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A block shape as a list of boxes in block-local coordinates (0..1 for a full block). */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }

    public List<AABB> m_83299_() { return boxes; }

    /** Boxes that lie inside another box of the shape are dropped. */
    public VoxelShape m_83296_() {
        List<AABB> kept = new java.util.ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            AABB b = boxes.get(i);
            boolean covered = false;
            for (int j = 0; j < boxes.size() && !covered; j++) {
                AABB o = boxes.get(j);
                covered = j != i && o.f_82288_ <= b.f_82288_ && o.f_82289_ <= b.f_82289_ && o.f_82290_ <= b.f_82290_
                        && o.f_82291_ >= b.f_82291_ && o.f_82292_ >= b.f_82292_ && o.f_82293_ >= b.f_82293_
                        && (!o.equals(b) || j < i);
            }
            if (!covered) kept.add(b);
        }
        return kept.size() == boxes.size() ? this : new VoxelShape(kept);
    }

    /** The highest coordinate along the axis; negative infinity for an empty shape. */
    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) max = Math.max(max, axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_);
        return max;
    }

    /** The nearest hit of the segment from..to on this shape placed at pos; null when it misses. */
    public BlockHitResult m_83220_(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 dir = to.m_82546_(from);
        if (dir.m_82556_() < 1.0E-7) return null;
        Vec3 local = from.m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        for (AABB b : boxes) {
            if (b.m_82390_(local)) {
                return new BlockHitResult(from, Direction.m_122366_(dir.f_82479_, dir.f_82480_, dir.f_82481_).m_122424_(), pos, true);
            }
        }
        AABB.Hit best = null;
        Vec3 localTo = to.m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        for (AABB b : boxes) {
            AABB.Hit h = b.entry(local, localTo);
            if (h != null && (best == null || h.t() < best.t())) best = h;
        }
        if (best == null) return null;
        return new BlockHitResult(best.point().m_82520_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), best.face(), pos, false);
    }

    @Override public String toString() { return "VoxelShape" + boxes; }
}
