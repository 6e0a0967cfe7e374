package com.quanevio.mulberry_county.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Words scratched into a wall, split across several tiles that are placed
 * side by side.
 */
public class ScratchedWordsBlock extends ClawMarksBlock {

    /** Which tile of the text this block shows. */
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 2);

    public ScratchedWordsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every tile starts as part 0 facing north; which tile shows is set elsewhere.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(PART, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // This override does not call super, so every property the state uses, FACING included, is
        // declared here.
        builder.m_61104_(FACING, PART);
    }
}
