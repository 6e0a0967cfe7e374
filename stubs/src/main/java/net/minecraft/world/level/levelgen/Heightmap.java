// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether the heightmap stands on top of this block. */
        public boolean blocks(BlockState state, BlockGetter level, BlockPos pos) {
            if (this == WORLD_SURFACE_WG || this == WORLD_SURFACE) return !state.m_60795_();
            boolean motion = !state.m_60795_() && !state.m_60812_(level, pos).m_83281_();
            if (this == OCEAN_FLOOR_WG) return motion;
            boolean stops = motion || !state.m_60819_().m_76178_();
            return this == MOTION_BLOCKING ? stops : stops && !(state.m_60734_() instanceof LeavesBlock);
        }
    }
}
