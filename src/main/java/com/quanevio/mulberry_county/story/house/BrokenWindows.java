package com.quanevio.mulberry_county.story.house;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Positions of broken window glass, saved per level.
 */
public final class BrokenWindows extends SavedData {

    private static final String NAME = "mulberry_county_broken_windows";

    private final LongOpenHashSet spots = new LongOpenHashSet();

    public static BrokenWindows get(ServerLevel level) {
        // There is one instance per level, stored under NAME. load reads an existing saved tag,
        // and the constructor covers a level that has none yet.
        return level.m_8895_().m_164861_(BrokenWindows::load, BrokenWindows::new, NAME);
    }

    /** Remember this window glass is broken now. */
    public static void mark(ServerLevel level, BlockPos pos) {
        BrokenWindows data = get(level);
        // add returns false for a position that is already marked, so repeated marks leave the
        // data untouched.
        if (data.spots.add(pos.m_121878_())) {
            data.m_77762_();
        }
    }

    /** True if this position is marked broken; always false outside a server level. */
    public static boolean isBroken(BlockGetter level, BlockPos pos) {
        // Any getter that is not a server level is answered false without touching the saved data.
        return level instanceof ServerLevel server && get(server).spots.contains(pos.m_121878_());
    }

    /** Stop tracking this position as broken. */
    public static void forget(ServerLevel level, BlockPos pos) {
        BrokenWindows data = get(level);
        if (data.spots.remove(pos.m_121878_())) {
            data.m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Positions are written as the same packed longs used as set keys, so save and load need
        // no conversion.
        tag.m_128388_("spots", this.spots.toLongArray());
        return tag;
    }

    public static BrokenWindows load(CompoundTag tag) {
        BrokenWindows data = new BrokenWindows();
        for (long l : tag.m_128467_("spots")) {
            data.spots.add(l);
        }
        return data;
    }
}
