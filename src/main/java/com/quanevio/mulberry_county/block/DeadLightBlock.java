package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.story.county.LightsOut;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An invisible stand-in for a light that has been put out.
 *
 * The real block is kept in the block entity; the stand-in borrows its shapes
 * and turns back into it once {@link LightsOut} no longer holds the spot out.
 */
public class DeadLightBlock extends BaseEntityBlock {

    public DeadLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DeadLightBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Nullable
    private static BlockState original(BlockGetter level, BlockPos pos) {
        // Null when there is no block entity here or it is of another type.
        return level.m_7702_(pos) instanceof DeadLightBlockEntity be ? be.original() : null;
    }

    /**
     * The hidden block's outline, or a full block when there is none.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        BlockState original = original(level, pos);
        if (original == null || original.m_60734_() instanceof DeadLightBlock) {
            return Shapes.m_83144_();
        }
        // The hidden block's outline is taken at this position.
        VoxelShape shape = original.m_60651_(level, pos, context);
        // An empty outline falls back to a full block.
        return shape.m_83281_() ? Shapes.m_83144_() : shape;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos,
            CollisionContext context) {
        BlockState original = original(level, pos);
        if (original == null || original.m_60734_() instanceof DeadLightBlock) {
            return Shapes.m_83040_();
        }
        return original.m_60742_(level, pos, context);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // The first check runs 40 ticks (two seconds) after placement and only on the server; the
        // tick below reschedules it.
        if (!level.f_46443_) level.m_186460_(pos, this, 40);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (LightsOut.isHeldOut(level, pos)) {
            // Still held out; check again later.
            level.m_186460_(pos, this, 40);
        } else {
            restore(level, pos);
        }
    }

    /** Put the hidden block back in place of the stand-in. */
    public static void restore(Level level, BlockPos pos) {
        BlockState original = original(level, pos);
        // A block entity that never had setOriginal called still holds air, so restoring it clears
        // the spot.
        if (original != null && !(original.m_60734_() instanceof DeadLightBlock)) {
            // Flag 3 both notifies neighbours and sends the change to clients.
            level.m_7731_(pos, original, 3);
        }
    }

    @Override
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state,
            @Nullable BlockEntity be, ItemStack tool) {
        // The parent handles the normal break first; the hidden block's drop is added after it.
        super.m_6240_(level, player, pos, state, be, tool);
        // Outside creative, breaking the stand-in drops the hidden block.
        if (be instanceof DeadLightBlockEntity d && !player.m_7500_()) {
            Block.m_49840_(level, pos, new ItemStack(d.original().m_60734_()));
        }
    }
}
