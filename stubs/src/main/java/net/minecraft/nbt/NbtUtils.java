// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    private NbtUtils() {}

    /** {X, Y, Z} */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /** {Name: "ns:block", Properties: {name: value, ...}} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString());
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            values.forEach((property, value) -> props.m_128359_(property.m_61708_(), valueName(property, value)));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    /** The state written by m_129202_; air for an unknown block, the default value for an unknown or bad property. */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128441_("Name")) return Blocks.f_50016_.m_49966_();
        ResourceLocation name = new ResourceLocation(tag.m_128461_("Name"));
        Optional<Holder.Reference<Block>> block = blocks.m_254902_(ResourceKey.m_135785_(ForgeRegistries.Keys.BLOCKS, name));
        if (block.isEmpty()) return Blocks.f_50016_.m_49966_();
        Block b = block.get().m_203334_();
        BlockState state = b.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String key : props.m_128431_()) {
            Property<?> property = b.m_49965_().m_61081_(key);
            if (property != null) state = withValue(state, property, props.m_128461_(key));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.m_6215_(value);
        // A value the property cannot parse is skipped silently here; Minecraft also skips it but
        // logs a warning.
        return parsed.isPresent() ? state.m_61124_(property, parsed.get()) : state;
    }
}
