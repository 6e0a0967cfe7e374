/*
 * Registers every item and records each one in TAB, which the creative tab reads as its contents.
 * Plain items are registered directly and wrapped in add. Block items go through block or tall,
 * which name the item after its block's registry id and create it only when item registration
 * runs. Field initializers and the static block run in source order, so TAB lists FLASHLIGHT
 * through EGG_SPLAT first, then DAMASK_WALLPAPER through GLASS_SHARDS.
 */
package com.quanevio.mulberry_county.registry;

import com.quanevio.mulberry_county.item.FlashlightItem;
import com.quanevio.mulberry_county.item.KeysItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "mulberry_county");

    /**
     * TAB is shared, mutable and filled only during static initialization of this class. Its order
     * is the creative tab's order, so moving a field or a line in the static block reorders the
     * tab. Adding the same block twice would also try to register the same item name twice, which
     * DeferredRegister rejects.
     */
    public static final List<RegistryObject<? extends Item>> TAB = new ArrayList<>();

    public static final RegistryObject<Item> FLASHLIGHT =
        add(ITEMS.register("flashlight", () -> new FlashlightItem(new Item.Properties().m_41487_(1))));

    /**
     * CLOSET, like FRIDGE below, goes through tall, so it is placed as a two-block-tall block
     * rather than through a plain BlockItem.
     */
    public static final RegistryObject<Item> CLOSET = tall(ModBlocks.CLOSET);
    public static final RegistryObject<Item> TRASH_BAG = block(ModBlocks.TRASH_BAG);
    public static final RegistryObject<Item> TRASH_CAN = block(ModBlocks.TRASH_CAN);
    public static final RegistryObject<Item> VHS_TAPE = add(ITEMS.register("vhs_tape", () -> new Item(new Item.Properties().m_41487_(1))));
    public static final RegistryObject<Item> NEWSPAPERS = block(ModBlocks.NEWSPAPERS);
    public static final RegistryObject<Item> VHS_PLAYER = block(ModBlocks.VHS_PLAYER);
    public static final RegistryObject<Item> HOMEWORK = block(ModBlocks.HOMEWORK);
    public static final RegistryObject<Item> CABIN_NOTE = block(ModBlocks.CABIN_NOTE);
    public static final RegistryObject<Item> KEYS = add(ITEMS.register("keys", () -> new KeysItem(new Item.Properties().m_41487_(1))));
    public static final RegistryObject<Item> FUSE_BOX = block(ModBlocks.FUSE_BOX);
    public static final RegistryObject<Item> BIKE = block(ModBlocks.BIKE);
    public static final RegistryObject<Item> LOST_SHOE = block(ModBlocks.LOST_SHOE);
    public static final RegistryObject<Item> MISSING_POSTER = block(ModBlocks.MISSING_POSTER);
    public static final RegistryObject<Item> FOOTPRINTS = block(ModBlocks.FOOTPRINTS);
    public static final RegistryObject<Item> EGG_SPLAT = block(ModBlocks.EGG_SPLAT);

    // Block items that are registered and listed in the tab without a field of their own
    static {
        // Each call here still registers an item and appends it to TAB. The RegistryObject it
        // returns is simply dropped, so these items can be reached only through the registry or
        // TAB.
        block(ModBlocks.DAMASK_WALLPAPER);
        block(ModBlocks.DAMASK_WALLPAPER_GOLD);
        block(ModBlocks.BEIGE_TILES);
        block(ModBlocks.KITCHEN_COUNTER);
        block(ModBlocks.KITCHEN_SINK);
        block(ModBlocks.WALL_CABINET);
        block(ModBlocks.STOVE);
        tall(ModBlocks.FRIDGE);
        block(ModBlocks.CRT_TV);
        block(ModBlocks.RADIO);
        block(ModBlocks.PHONE);
        block(ModBlocks.DESK_LAMP);
        block(ModBlocks.CEILING_LIGHT);
        block(ModBlocks.COUCH);
        block(ModBlocks.SIDE_TABLE);
        block(ModBlocks.DINING_TABLE);
        block(ModBlocks.DINING_CHAIR);
        block(ModBlocks.DESK);
        block(ModBlocks.TOILET);
        block(ModBlocks.MIRROR);
        block(ModBlocks.SHOWER_CURTAIN);
        block(ModBlocks.COAT_RACK);
        block(ModBlocks.SPINE_COLUMN);
        block(ModBlocks.REMAINS);
        block(ModBlocks.BLOOD_SPLATTER);
        block(ModBlocks.CLAW_MARKS);
        block(ModBlocks.GLASS_SHARDS);
    }

    private ModItems() {}

    /**
     * Returns its argument unchanged, so a field can be registered and listed in one expression
     * while keeping its precise type.
     */
    private static <T extends Item> RegistryObject<T> add(RegistryObject<T> item) {
        TAB.add(item);
        return item;
    }

    /**
     * Reading the block's id only needs the name it was registered under, so ModBlocks must be
     * loaded first, which referencing its fields does. block.get() sits inside the supplier
     * because the block itself exists only once block registration has run. Item and block
     * therefore always share a name: CLOSET's item is named after the CLOSET block.
     */
    private static RegistryObject<Item> block(RegistryObject<Block> block) {
        return add(ITEMS.register(block.getId().m_135815_(),
            () -> new BlockItem(block.get(), new Item.Properties())));
    }

    /**
     * Same naming and deferral as block, but creates a DoubleHighBlockItem for blocks that occupy
     * two stacked positions.
     */
    private static RegistryObject<Item> tall(RegistryObject<Block> block) {
        return add(ITEMS.register(block.getId().m_135815_(),
            () -> new DoubleHighBlockItem(block.get(), new Item.Properties())));
    }
}
