// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk's column of 16-high sections, from the level's bottom to its top. */
public abstract class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final LevelHeightAccessor height;
    private final LevelChunkSection[] sections;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor height) {
        this.pos = pos;
        this.height = height;
        this.sections = new LevelChunkSection[(height.m_151558_() - height.m_141937_() + 15) >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos m_7697_() {
        return pos;
    }

    @Override
    public int m_141937_() {
        return height.m_141937_();
    }

    @Override
    public int m_151558_() {
        return height.m_151558_();
    }

    public LevelChunkSection m_183278_(int index) {
        return sections[index];
    }

    public int sectionCount() {
        return sections.length;
    }

    public BlockState m_8055_(BlockPos pos) {
        return sections[m_151564_(pos.m_123342_())].m_62982_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** Stores the state and gives back the one it replaced. */
    public BlockState setState(BlockPos pos, BlockState state) {
        return sections[m_151564_(pos.m_123342_())].m_62986_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), state);
    }

    /**
     * Empty in this stub, so the flag is dropped; the game's ChunkAccess records it, and the chunk
     * is then saved.
     */
    public void m_8092_(boolean unsaved) {
    }
}
