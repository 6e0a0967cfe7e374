// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /**
     * Fluids are never hit here. Minecraft also clips each cell's fluid shape against the segment
     * and keeps whichever hit is nearer, so the ClipContext's Fluid setting has no effect in this
     * stub.
     */
    default BlockHitResult m_45547_(ClipContext clip) {
        return m_151361_(clip.from, clip.to, clip,
                (c, pos) -> c.shape(m_8055_(pos), this, pos).m_83220_(c.from, c.to, pos),
                c -> {
                    Vec3 back = c.from.m_82546_(c.to);
                    return BlockHitResult.m_82426_(c.to,
                            Direction.m_122366_(back.f_82479_, back.f_82480_, back.f_82481_),
                            BlockPos.m_274446_(c.to));
                });
    }

    /**
     * Walks the blocks the segment from-to passes through, in order, and returns the first
     * non-null answer of the tester, or onFail's when none answers.
     */
    static <T, C> T m_151361_(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> tester,
            Function<C, T> onFail) {
        if (from.equals(to)) return onFail.apply(context);
        // Minecraft first stretches the segment by a tiny margin past both ends before walking it.
        // This stub walks from exactly from to exactly to.
        double x0 = from.f_82479_, y0 = from.f_82480_, z0 = from.f_82481_;
        double dx = to.f_82479_ - x0, dy = to.f_82480_ - y0, dz = to.f_82481_ - z0;
        int x = (int) Math.floor(x0), y = (int) Math.floor(y0), z = (int) Math.floor(z0);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double stepX = sx == 0 ? Double.MAX_VALUE : sx / dx;
        double stepY = sy == 0 ? Double.MAX_VALUE : sy / dy;
        double stepZ = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double nextX = stepX * (sx > 0 ? 1.0 - (x0 - x) : x0 - x);
        double nextY = stepY * (sy > 0 ? 1.0 - (y0 - y) : y0 - y);
        double nextZ = stepZ * (sz > 0 ? 1.0 - (z0 - z) : z0 - z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        T found = tester.apply(context, pos);
        while (found == null && (nextX <= 1.0 || nextY <= 1.0 || nextZ <= 1.0)) {
            if (nextX < nextY && nextX < nextZ) {
                x += sx;
                nextX += stepX;
            } else if (nextY < nextZ) {
                y += sy;
                nextY += stepY;
            } else {
                z += sz;
                nextZ += stepZ;
            }
            found = tester.apply(context, pos.m_122178_(x, y, z));
        }
        return found != null ? found : onFail.apply(context);
    }
}
