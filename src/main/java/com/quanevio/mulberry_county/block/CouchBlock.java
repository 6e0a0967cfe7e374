package com.quanevio.mulberry_county.block;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A couch that joins with couches beside it that face the same way.
 *
 * The part property records whether this couch stands alone or is the left,
 * middle or right piece of a run.
 */
public class CouchBlock extends FurnitureBlock {

    /**
     * Where this couch sits in a run. A couch with no matching neighbour is
     * a single.
     */
    public enum Part implements StringRepresentable {
        /**
         * Locale.ROOT keeps the serialized names the same whatever the default locale is.
         */
        SINGLE, LEFT, MIDDLE, RIGHT;
        @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    }

    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);

    public CouchBlock(BlockBehaviour.Properties properties) {
        super(properties, FurnitureShapes.px(
                /* Cushions */
                new double[]{0, 0, 0, 16, 9, 16},
                /* Back */
                new double[]{0, 0, 12, 16, 16, 16}));
        m_49959_(f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(PART, Part.SINGLE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // This override declares both properties, because the default state and placement both set
        // PART.
        builder.m_61104_(f_54117_, PART);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing comes from the parent's placement; the part is then judged from the
        // neighbours at the spot being placed.
        BlockState state = super.m_5573_(context);
        return state.m_61124_(PART, part(context.m_43725_(), context.m_8083_(),
                state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only side neighbours can change the run, so other neighbour updates leave the state as
        // it is.
        if (direction.m_122434_().m_122479_()) {
            return state.m_61124_(PART, part(level, pos, state.m_61143_(f_54117_)));
        }
        return state;
    }

    /**
     * Which part of a run this couch is, judged from the couches on either
     * side of it that face the same way.
     */
    public static Part part(LevelAccessor level, BlockPos pos, Direction facing) {
        // Only the two adjacent couches are checked. In a run of any length, the ends become LEFT
        // or RIGHT and every inner couch becomes MIDDLE. A match on the left side alone makes this
        // couch the RIGHT end, and the other way round.
        boolean left = joins(level.m_8055_(pos.m_121945_(facing.m_122428_())), facing);
        boolean right = joins(level.m_8055_(pos.m_121945_(facing.m_122427_())), facing);
        if (left && right) return Part.MIDDLE;
        if (left) return Part.RIGHT;
        if (right) return Part.LEFT;
        return Part.SINGLE;
    }

    /**
     * A couch facing another way breaks the run even when it stands right next to this one.
     */
    private static boolean joins(BlockState state, Direction facing) {
        return state.m_60734_() instanceof CouchBlock && state.m_61143_(f_54117_) == facing;
    }
}
