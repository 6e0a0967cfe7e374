/*
 * Registers the two entity types, old_man and the_unknown, in the MISC category. Each builder
 * chain sits inside a supplier, so it runs at registration time and not when the class loads. Each
 * type gets new instances from its entity class's constructor reference.
 */
package com.quanevio.mulberry_county.registry;

import com.quanevio.mulberry_county.entity.OldManEntity;
import com.quanevio.mulberry_county.entity.UnknownEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "mulberry_county");

    /**
     * The string given to the last builder call repeats the registration name under the
     * mulberry_county namespace. Renaming one without the other leaves the two out of step.
     */
    public static final RegistryObject<EntityType<OldManEntity>> OLD_MAN = ENTITY_TYPES.register("old_man",
        () -> EntityType.Builder.<OldManEntity>m_20704_(OldManEntity::new, MobCategory.MISC)
            .m_20699_(0.7f, 1.8f)
            .m_20702_(10)
            .m_20717_(1)
            .m_20698_()
            .m_20719_()
            .m_20712_("mulberry_county:old_man"));

    /**
     * Same builder chain as OLD_MAN. Only the second float argument differs: 3.0f here against
     * 1.8f.
     */
    public static final RegistryObject<EntityType<UnknownEntity>> THE_UNKNOWN = ENTITY_TYPES.register("the_unknown",
        () -> EntityType.Builder.<UnknownEntity>m_20704_(UnknownEntity::new, MobCategory.MISC)
            .m_20699_(0.7f, 3.0f)
            .m_20702_(10)
            .m_20717_(1)
            .m_20698_()
            .m_20719_()
            .m_20712_("mulberry_county:the_unknown"));

    private ModEntities() {}
}
