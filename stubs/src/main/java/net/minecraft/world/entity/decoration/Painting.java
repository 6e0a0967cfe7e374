// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A painting of one variant on a wall. */
public class Painting extends HangingEntity {
    /**
     * This is null until it is set or loaded, unlike Minecraft, which starts from its default
     * variant.
     */
    private Holder<PaintingVariant> variant;

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    public Painting(Level level, BlockPos pos, Direction facing, Holder<PaintingVariant> variant) {
        super(EntityType.PAINTING, level, pos, facing);
        this.variant = variant;
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        variant.m_203543_().ifPresent(key -> tag.m_128359_("variant", key.m_135782_().toString()));
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ResourceKey<PaintingVariant> key = ResourceKey.m_135785_(Registries.f_256836_, new ResourceLocation(tag.m_128461_("variant")));
        m_9236_().m_9598_().m_175515_(Registries.f_256836_).m_203636_(key).ifPresent(holder -> variant = holder);
    }
}
