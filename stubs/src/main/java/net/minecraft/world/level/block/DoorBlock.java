// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A two-block door: the halves keep facing, hinge and open in step. */
public class DoorBlock extends Block {
    /** FACING */
    public static final DirectionProperty f_52726_ = BlockStateProperties.HORIZONTAL_FACING;
    /** OPEN */
    public static final BooleanProperty f_52727_ = BlockStateProperties.OPEN;
    /** HINGE */
    public static final EnumProperty<DoorHingeSide> f_52728_ = BlockStateProperties.DOOR_HINGE;
    /**
     * POWERED stays false in this stub because there is no neighbor-change handling. Minecraft's
     * door opens and closes on redstone signal.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;

    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false)
                .m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(POWERED, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, POWERED);
    }

    /** Closed: a 3px panel at the back of the cell (facing north: the south side); open: along the hinge side. */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(f_52726_);
        Direction side = !state.m_61143_(f_52727_) ? facing
                : state.m_61143_(f_52728_) == DoorHingeSide.LEFT ? facing.m_122427_() : facing.m_122428_();
        return boxFacing(side, 0, 0, 13, 16, 16, 16);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        if (dir.m_122434_() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (dir == Direction.UP)) {
            return neighbor.m_60713_(this) && neighbor.m_61143_(f_52730_) != half
                    ? neighbor.m_61124_(f_52730_, half) : Blocks.f_50016_.m_49966_();
        }
        if (half == DoubleBlockHalf.LOWER && dir == Direction.DOWN && !state.m_60710_(level, pos)) return Blocks.f_50016_.m_49966_();
        return state;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        BlockState under = level.m_8055_(below);
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? under.m_60783_(level, below, Direction.UP) : under.m_60713_(this);
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();
        if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).m_60629_(context)) return null;
        // Unlike Minecraft, which picks the hinge side from the neighbouring blocks and sets OPEN
        // and POWERED from redstone, this stub always places with the left hinge, closed and
        // unpowered.
        return m_49966_().m_61124_(f_52726_, context.m_8125_()).m_61124_(f_52730_, DoubleBlockHalf.LOWER);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // In this stub every door opens by hand, with no sound or game event. Minecraft plays a
        // sound, emits a game event and refuses hand use for doors whose type forbids it.
        level.m_7731_(pos, state.m_61122_(f_52727_), 10);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** isOpen */
    public boolean m_52815_(BlockState state) {
        return state.m_61143_(f_52727_);
    }

    /** setOpen: the other half follows through its shape update. */
    public void m_153165_(@Nullable Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (state.m_60713_(this) && state.m_61143_(f_52727_) != open) {
            level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        }
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_52726_, rotation.m_55954_(state.m_61143_(f_52726_)));
    }
}
