/*
 * Wall-mounted furniture that adds two boolean state properties, face and cracked, alongside the
 * facing. Both start false, and nothing in this class changes them.
 */
package com.quanevio.mulberry_county.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wall-mounted mirror with face and cracked states, both off by default.
 */
public class MirrorBlock extends FurnitureBlock {

    public static final BooleanProperty FACE = BooleanProperty.m_61465_("face");
    /** Whether the mirror is cracked. */
    public static final BooleanProperty CRACKED = BooleanProperty.m_61465_("cracked");

    public MirrorBlock(BlockBehaviour.Properties properties, VoxelShape north) {
        // Passing true means placement on a wall face takes that face as the facing.
        super(properties, north, true);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(FACE, false)
                .m_61124_(CRACKED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The facing must be added again here, because this override replaces the parent's state
        // definition.
        builder.m_61104_(f_54117_, FACE, CRACKED);
    }
}
