package com.quanevio.mulberry_county.world.county;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * County decisions, saved with the Overworld.
 */
public final class CountyData extends SavedData {
    private static final String NAME = "mulberry_county_county";

    /** Have we decided what kind of world this is yet? */
    public boolean decided;
    /** Is this a Mulberry (premade) world, or a normal procedural one? */
    public boolean mulberry;
    /** Have we placed the farm in the world? */
    public boolean built;
    /** The farm's origin, in the Overworld. Null until built. */
    @Nullable public BlockPos origin;

    /** Whether the abandoned cabin has already been placed near the farm. */
    public boolean cabin;

    /** The farm, or null if none is here. */
    @Nullable
    public Farm farm() {
        // Only a county world that has finished building gets a Farm; a missing origin also gives
        // null, whatever the flags say.
        return mulberry && built && origin != null ? new Farm(origin) : null;
    }

    /**
     * Fetches this data from the Overworld's storage under NAME, or makes an empty one (all flags
     * false, origin null) if none is saved.
     */
    public static CountyData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
            .m_164861_(CountyData::load, CountyData::new, NAME);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("decided", decided);
        tag.m_128379_("mulberry", mulberry);
        tag.m_128379_("built", built);
        // Nothing is written for a null origin, so load reads it back as null.
        if (origin != null) {
            tag.m_128365_("origin", NbtUtils.m_129224_(origin));
        }
        tag.m_128379_("cabin", cabin);
        tag.m_128405_("version", 2);
        return tag;
    }

    /**
     * Must read the same keys m_7176_ writes; renaming one loses that value in existing saves.
     */
    public static CountyData load(CompoundTag tag) {
        CountyData data = new CountyData();
        data.decided = tag.m_128471_("decided");
        data.mulberry = tag.m_128471_("mulberry");
        data.built = tag.m_128471_("built");
        data.origin = tag.m_128441_("origin") ? NbtUtils.m_129239_(tag.m_128469_("origin")) : null;
        data.cabin = tag.m_128471_("cabin");
        return data;
    }
}
