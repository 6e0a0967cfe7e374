/*
 * Keeps a two-block-tall piece of furniture as a matched pair of block states, told apart by HALF
 * and sharing one facing. Placement checks that the cell above is free and inside the height
 * limit, writes the lower half, then adds the upper half right after. From then on, neighbour
 * updates along the vertical axis turn either half to air once its partner is gone. Creative-mode
 * breaking of the upper half clears the lower half directly. placeBoth and lowerHalf let other
 * code write a full pair or find a pair's base.
 */
package com.quanevio.mulberry_county.block;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A two-block-tall, horizontal-facing furniture block. Each half has its own shape
 * ({@link #lowerShapes}/{@link #upperShapes}), so the upper half can use a different box than the
 * lower one. Carries no block entity.
 */
public class TallFurnitureBlock extends FurnitureBlock {

    /**
     * Reuses the shared double-block half property, so the two halves of one piece differ only in
     * this value.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    /**
     * Per-facing shape maps, chosen by HALF at lookup time.
     */
    private final Map<Direction, VoxelShape> upperShapes;
    private final Map<Direction, VoxelShape> lowerShapes;

    /**
     * @param lowerNorth the lower half's collision/outline at facing NORTH
     * @param upperNorth the upper half's, again at NORTH — both rotated to every horizontal facing
     */
    public TallFurnitureBlock(BlockBehaviour.Properties properties, VoxelShape lowerNorth, VoxelShape upperNorth) {
        super(properties, lowerNorth);
        // Both maps are built from the NORTH shapes, so callers pass only the NORTH variant of
        // each half.
        this.lowerShapes = FurnitureShapes.horizontal(lowerNorth);
        this.upperShapes = FurnitureShapes.horizontal(upperNorth);
        // New pieces default to the lower half facing NORTH; placement overrides both values.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Facing and HALF must both be registered here, or setting them in the default state would
        // fail.
        builder.m_61104_(f_54117_, HALF);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The half picks the map and the facing picks the entry; for example, an UPPER half facing
        // EAST gets the upper shape rotated to EAST.
        Map<Direction, VoxelShape> shapes = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? upperShapes : lowerShapes;
        return shapes.get(state.m_61143_(f_54117_));
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        // The first check keeps the upper half inside the build height; the second lets the upper
        // half go only into a cell that could be replaced. If either fails, null cancels the
        // placement.
        if (pos.m_123342_() < level.m_151558_() - 1 && level.m_8055_(pos.m_7494_()).m_60629_(ctx)) {
            return m_49966_()
                    .m_61124_(f_54117_, ctx.m_8125_().m_122424_())
                    .m_61124_(HALF, DoubleBlockHalf.LOWER);
        }
        return null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Copies the placed state, so the upper half takes the same facing; flags 3 update
        // neighbours and send the change to clients.
        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
    }

    /** Writes both halves (lower + upper) at once. */
    public static void placeBoth(LevelAccessor level, BlockPos lower, BlockState full, int flags) {
        // Checks neither the height limit nor whether the upper cell is free, so the caller must
        // make sure the pair fits.
        level.m_7731_(lower, full.m_61124_(HALF, DoubleBlockHalf.LOWER), flags);
        level.m_7731_(lower.m_7494_(), full.m_61124_(HALF, DoubleBlockHalf.UPPER), flags);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(HALF);
        // Only the update from the partner's side counts: UP for the lower half, DOWN for the
        // upper half.
        if (dir.m_122434_() == Direction.Axis.Y
                && (half == DoubleBlockHalf.LOWER) == (dir == Direction.UP)) {
            // If the partner is not this block with the other half, this half becomes air, so
            // breaking one half in survival mode removes the other through this update.
            return neighbor.m_60713_(this) && neighbor.m_61143_(HALF) != half ? state : Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, neighbor, level, pos, neighborPos);
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // The lower half never needs support here; the upper half survives only on top of its own
        // lower half.
        if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER) return true;
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(this) && below.m_61143_(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative mode the lower half is cleared directly here, on the server only.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lowerPos = pos.m_7495_();
            BlockState lower = level.m_8055_(lowerPos);
            if (lower.m_60713_(this) && lower.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                // Flags 35 include the bit that suppresses drops, so no item comes from the lower
                // half; level event 2001 then plays its break particles and sound.
                level.m_7731_(lowerPos, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, lowerPos, Block.m_49956_(lower));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    /** The lower-half position of a tall furniture block at {@code pos} (itself if already lower). Null if not one. */
    @Nullable
    public static BlockPos lowerHalf(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof TallFurnitureBlock)) return null;
        // Does not check the block below, so an upper half without a lower half still gives the
        // position below.
        return state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
    }
}
