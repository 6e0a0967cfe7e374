// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A two-block bed; FACING points from the foot to the head. */
public class BedBlock extends HorizontalDirectionalBlock {
    /** PART */
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.BED_PART;
    public static final BooleanProperty OCCUPIED = BlockStateProperties.OCCUPIED;
    /**
     * Minecraft's bed is a slab from 3 to 9 pixels on four corner legs, while here it is one slab
     * from the ground up to 9.
     */
    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 9, 16);

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_49440_, BedPart.FOOT).m_61124_(OCCUPIED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_49440_, OCCUPIED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * use: the player tries to sleep in the bed (at its head); an occupied bed or a refused sleep is
     * told on the action bar.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Unlike Minecraft, a bed here never explodes in dimensions where sleep does not work, and
        // a sleeping villager is never woken to free it.
        if (level.f_46443_) return InteractionResult.CONSUME;
        BlockPos head = state.m_61143_(f_49440_) == BedPart.HEAD ? pos : pos.m_121945_(state.m_61143_(f_54117_));
        if (!level.m_8055_(head).m_60713_(this)) return InteractionResult.CONSUME;
        if (level.m_8055_(head).m_61143_(OCCUPIED)) {
            player.m_5661_(Component.m_237115_("block.minecraft.bed.occupied"), true);
        } else if (player instanceof ServerPlayer sleeper) {
            sleeper.startSleepInBed(head);
        }
        return InteractionResult.SUCCESS;
    }

    /** getConnectedDirection: from this half toward the other. */
    public static Direction m_49557_(BlockState state) {
        Direction facing = state.m_61143_(f_54117_);
        return state.m_61143_(f_49440_) == BedPart.FOOT ? facing : facing.m_122424_();
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (dir == m_49557_(state)) {
            return neighbor.m_60713_(this) && neighbor.m_61143_(f_49440_) != state.m_61143_(f_49440_)
                    ? state.m_61124_(OCCUPIED, neighbor.m_61143_(OCCUPIED)) : Blocks.f_50016_.m_49966_();
        }
        return state;
    }

    @Override
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction facing = context.m_8125_();
        BlockPos head = context.m_8083_().m_121945_(facing);
        // Minecraft also refuses a head cell outside the world border, while this stub checks only
        // that the cell can be replaced.
        return context.m_43725_().m_8055_(head).m_60629_(context) ? m_49966_().m_61124_(f_54117_, facing) : null;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Minecraft then also sends block and neighbour-shape updates around the foot, while this
        // stub only sets the head.
        if (!level.f_46443_) level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(f_49440_, BedPart.HEAD), 3);
    }

    /**
     * findStandUpPosition: a free spot beside the bed (the sides first, then the ends and corners,
     * around the given half and then the other): two clear cells over a sturdy floor.
     */
    public static Optional<Vec3> m_260958_(EntityType<?> type, BlockGetter level, BlockPos pos, Direction facing, float yaw) {
        Direction right = facing.m_122427_();
        BlockPos other = pos.m_121945_(facing.m_122424_());
        for (BlockPos half : new BlockPos[] {pos, other}) {
            Direction[][] order = {{right}, {right.m_122424_()}, {facing}, {facing.m_122424_()},
                    {facing, right}, {facing, right.m_122424_()}, {facing.m_122424_(), right}, {facing.m_122424_(), right.m_122424_()}};
            for (Direction[] steps : order) {
                BlockPos at = half;
                for (Direction step : steps) at = at.m_121945_(step);
                if (at.equals(pos) || at.equals(other)) continue;
                for (int dy = 0; dy >= -1; dy--) {
                    BlockPos spot = at.m_6630_(dy);
                    if (standable(level, spot)) return Optional.of(new Vec3(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5));
                }
            }
        }
        return Optional.empty();
    }

    private static boolean standable(BlockGetter level, BlockPos spot) {
        BlockPos below = spot.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP)
                && level.m_8055_(spot).m_60812_(level, spot).m_83281_()
                && level.m_8055_(spot.m_7494_()).m_60812_(level, spot.m_7494_()).m_83281_();
    }
}
