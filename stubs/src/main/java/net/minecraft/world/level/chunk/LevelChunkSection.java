// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states; the array is made on the first block that is not air. */
public class LevelChunkSection {
    private BlockState[] states;
    private int nonAir;

    public BlockState m_62982_(int x, int y, int z) {
        BlockState state = states == null ? null : states[index(x, y, z)];
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        BlockState old = m_62982_(x, y, z);
        if (states == null) {
            if (state.m_60795_()) return old;
            states = new BlockState[4096];
        }
        states[index(x, y, z)] = state;
        nonAir += (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
        return old;
    }

    public boolean m_188008_() {
        return nonAir == 0;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | x & 15;
    }
}
