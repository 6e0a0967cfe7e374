// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a two-block-tall block: the cell above is cleared first, the block sets its upper half. */
public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        Level level = context.m_43725_();
        // The upper cell always becomes air here; Minecraft puts water there when that cell holds
        // water.
        level.m_7731_(context.m_8083_().m_7494_(), Blocks.f_50016_.m_49966_(), 27);
        return super.placeBlock(context, state);
    }
}
