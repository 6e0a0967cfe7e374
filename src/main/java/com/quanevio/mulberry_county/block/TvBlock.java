/*
 * Switches a facing TV on and off by toggling a boolean block state, with no block entity. The
 * light level is worked out from that state, so toggling it changes the light with no extra
 * bookkeeping.
 */
package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A TV. Right-click toggles its {@link #ON} state with a short {@link ModSounds#LIGHT_CLICK}; while
 * on it emits light level 5. No block entity — pure state swap.
 */
public class TvBlock extends FurnitureBlock {

    /**
     * Reuses the shared lit boolean rather than declaring a new property.
     */
    public static final BooleanProperty ON = BlockStateProperties.f_61443_;

    public TvBlock(BlockBehaviour.Properties properties) {
        // Checked for each state, so an ON state gives light level 5 and an OFF state gives 0.
        super(properties
                .m_60953_(state -> state.m_61143_(ON) ? 5 : 0), // light level 5 while on
                FurnitureShapes.px(new double[]{1, 0, 2, 15, 12, 15})); // facing NORTH
        // New TVs start off and face NORTH.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(ON, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, ON);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client only reports success, and the server alone changes the state, so the toggle
        // happens once.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Cycling a boolean flips it, false to true or true to false; flags 3 update neighbours
        // and clients.
        level.m_7731_(pos, state.m_61122_(ON), 3);
        level.m_5594_(null, pos, ModSounds.LIGHT_CLICK.get(), SoundSource.BLOCKS, 0.6F, 0.8F);
        // This point is always on the server, so the result is the consumed outcome rather than a
        // client-side success.
        return InteractionResult.m_19078_(level.f_46443_);
    }

}
