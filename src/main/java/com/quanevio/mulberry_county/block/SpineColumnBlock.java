package com.quanevio.mulberry_county.block;

import com.quanevio.mulberry_county.registry.ModSounds;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * A single segment of a spine column. The column is this block stacked vertically; {@link Part}
 * describes where each segment sits so only the root (bottom/single) gets the wide base shape and
 * the rest use a thin shaft.
 * <p>
 * Idle it leaks a faint thread of blood off every segment and, only on the root, an occasional low
 * {@link ModSounds#SPINE_DRONE} sound.
 */
public class SpineColumnBlock extends Block {

    public enum Part implements StringRepresentable {
        SINGLE, BOTTOM, MIDDLE, TOP;

        @Override
        public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
    }

    public static final EnumProperty<Part> PART = EnumProperty.m_61587_("part", Part.class);

    /** Thin counterpart — everything but the root. */
    private static final VoxelShape THIN = FurnitureShapes.px(new double[]{5, 0, 5, 11, 16, 11});
    /** Flared base + shaft: wider at the bottom. */
    private static final VoxelShape ROOT = FurnitureShapes.px(
            new double[]{3, 0, 3, 13, 5, 13},
            new double[]{5, 0, 5, 11, 16, 11});

    /** Deep-red dust for the slow trickle of blood that drags down the column. */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.45F, 0.02F, 0.02F), 0.8F);

    public SpineColumnBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // SINGLE is only the default. Placement and vertical neighbour changes replace it with the
        // part worked out from the neighbours.
        m_49959_(f_49792_.m_61090_().m_61124_(PART, Part.SINGLE));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(PART); }
    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        Part part = s.m_61143_(PART);
        // BOTTOM and SINGLE both have no segment below them, so both get the flared ROOT shape.
        // MIDDLE and TOP get THIN.
        return (part == Part.BOTTOM || part == Part.SINGLE) ? ROOT : THIN;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(PART, part(ctx.m_43725_(), ctx.m_8083_()));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos nPos) {
        // Only the blocks straight above and below decide the part, so a change on a horizontal
        // side keeps the state as it is.
        return dir.m_122434_() == Direction.Axis.Y ? state.m_61124_(PART, part(level, pos)) : state;
    }

    /** Resolves this segment's role from the column blocks directly above and below it. */
    public static Part part(LevelAccessor level, BlockPos pos) {
        // Any SpineColumnBlock counts, whatever its own part is. A column of three resolves bottom
        // to top as BOTTOM, MIDDLE, TOP.
        boolean below = level.m_8055_(pos.m_7495_()).m_60734_() instanceof SpineColumnBlock;
        boolean above = level.m_8055_(pos.m_7494_()).m_60734_() instanceof SpineColumnBlock;
        if (below && above) return Part.MIDDLE;
        if (above) return Part.BOTTOM; // root
        if (below) return Part.TOP;
        return Part.SINGLE;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A slow, near-invisible dragging thread of blood.
        if (random.m_188503_(6) == 0) {
            // One call in 6 spawns a drop. It starts inside x and z 0.3 to 0.7 of the block, at
            // any height, and moves at -0.04 on y.
            level.m_7106_(BLOOD,
                    pos.m_123341_() + 0.3 + random.m_188500_() * 0.4,
                    pos.m_123342_() + random.m_188500_(),
                    pos.m_123343_() + 0.3 + random.m_188500_() * 0.4,
                    0, -0.04, 0);
        }
        Part part = state.m_61143_(PART);
        // Only roots drone, one call in 140, so a tall column is no louder than a single segment.
        // Pitch falls between 0.85 and 1.15.
        if ((part == Part.BOTTOM || part == Part.SINGLE) && random.m_188503_(140) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                    ModSounds.SPINE_DRONE.get(), SoundSource.AMBIENT, 0.7F, 0.85F + random.m_188501_() * 0.3F, false);
        }
    }
}
