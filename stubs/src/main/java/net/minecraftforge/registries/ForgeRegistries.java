// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {
    /**
     * Only these five registries exist here; Forge has many more, such as fluids and mob effects.
     */
    public static final ForgeRegistry<Block> BLOCKS = RegistryManager.defaulted(Keys.BLOCKS, new ResourceLocation("air"));
    public static final ForgeRegistry<Item> ITEMS = RegistryManager.defaulted(Keys.ITEMS, new ResourceLocation("air"));
    public static final ForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = RegistryManager.registry(Keys.BLOCK_ENTITY_TYPES);
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = RegistryManager.registry(Keys.ENTITY_TYPES);
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = RegistryManager.registry(Keys.SOUND_EVENTS);

    private ForgeRegistries() {}

    /** The registry keys behind the fields above. */
    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = key("block");
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = key("block_entity_type");
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = key("sound_event");

        private Keys() {}

        private static <T> ResourceKey<Registry<T>> key(String name) {
            return ResourceKey.m_135788_(new ResourceLocation(name));
        }
    }
}
