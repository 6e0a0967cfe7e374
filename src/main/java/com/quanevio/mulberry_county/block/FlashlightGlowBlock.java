/*
 * Places an invisible light block whose brightness comes from its level property, which runs from
 * 1 to 15 and is 13 by default. On the server, placing it schedules a tick 10 game ticks later.
 * Each tick asks FlashlightBeams whether the spot is still lit, then either schedules the next
 * check or replaces the block with air, so the glow lasts only while a beam keeps reporting the
 * spot.
 */
package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.item.FlashlightBeams;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible light source placed where a flashlight beam lands. It checks
 * itself every few ticks and turns back into air once
 * {@link FlashlightBeams} no longer reports the spot as lit.
 */
public class FlashlightGlowBlock extends Block {

    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 1, 15);

    public FlashlightGlowBlock(BlockBehaviour.Properties properties) {
        // The emitted light is read straight from LEVEL, so a state with level 7 gives off light
        // 7.
        super(properties.m_60953_(state -> state.m_61143_(LEVEL)));
        m_49959_(f_49792_.m_61090_().m_61124_(LEVEL, 13));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LEVEL);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        // The outline is empty, so the cursor has nothing to aim at or highlight.
        return Shapes.m_83040_();
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        // Lets skylight pass down through the glow unchanged.
        return true;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // Only the server schedules the check, and the client side schedules nothing.
        if (!level.f_46443_) level.m_186460_(pos, this, 10);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (FlashlightBeams.isLit(level, pos)) {
            // Still in a beam; check again later.
            level.m_186460_(pos, this, 10);
        } else {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }
}
