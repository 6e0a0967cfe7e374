// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A cauldron: a floor and four walls. */
public abstract class AbstractCauldronBlock extends Block {
    /**
     * Here the floor is solid from 0 to 4 pixels, while Minecraft's cauldron cuts its lower 3
     * pixels away between the corner legs.
     */
    private static final VoxelShape SHAPE = join(box(0, 0, 0, 16, 4, 16), box(0, 4, 0, 2, 16, 16), box(14, 4, 0, 16, 16, 16),
            box(2, 4, 0, 14, 16, 2), box(2, 4, 14, 14, 16, 16));

    protected AbstractCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * use: a water bucket fills the cauldron and a bucket takes the water of a full one; one held bucket
     * becomes the other (into the inventory, or dropped, when more were held). The server does the work.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        boolean full = state.m_60713_(Blocks.f_152476_) && state.m_61143_(LayeredCauldronBlock.f_153514_) == 3;
        Item result;
        BlockState after;
        if (held.m_150930_(Items.f_42447_)) {
            result = Items.f_42446_;
            after = Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3);
        } else if (held.m_150930_(Items.f_42446_) && full) {
            result = Items.f_42447_;
            after = Blocks.f_50256_.m_49966_();
        } else {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            level.m_7731_(pos, after, 3);
            // The bucket is spent even in creative mode, where Minecraft keeps it, and no sound or
            // statistic follows.
            held.m_41774_(1);
            ItemStack out = new ItemStack(result);
            if (held.m_41619_()) player.m_21008_(hand, out);
            else if (!player.m_150109_().m_36054_(out)) player.m_36176_(out, false);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
