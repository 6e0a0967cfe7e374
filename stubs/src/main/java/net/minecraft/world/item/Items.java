// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names; VANILLA holds them by id for the registries. */
public final class Items {
    /**
     * Minecraft's Items has no such map: its items are registered in the game's item registry.
     */
    public static final Map<String, Item> VANILLA = new LinkedHashMap<>();

    /** oak_planks */
    public static final Item f_42647_ = add("oak_planks", new BlockItem(Blocks.f_50705_, new Item.Properties()));
    /** torch */
    public static final Item f_42000_ = add("torch", new BlockItem(Blocks.f_50081_, new Item.Properties()));
    /** spruce_fence, which the farm's fences are made of; the mod does not name it */
    private static final Item SPRUCE_FENCE = add("spruce_fence", new BlockItem(Blocks.f_50479_, new Item.Properties()));
    /** hay_block */
    public static final Item f_42129_ = add("hay_block", new BlockItem(Blocks.f_50335_, new Item.Properties()));
    /** candle */
    public static final Item f_151065_ = add("candle", new Item(new Item.Properties()));
    /** coal */
    public static final Item f_42413_ = add("coal", new Item(new Item.Properties()));
    /** wheat */
    public static final Item f_42405_ = add("wheat", new Item(new Item.Properties()));
    /** bread */
    public static final Item f_42406_ = add("bread", new Item(new Item.Properties().food(5, 0.6f)));
    /** apple */
    public static final Item f_42410_ = add("apple", new Item(new Item.Properties().food(4, 0.3f)));
    /** bucket */
    public static final Item f_42446_ = add("bucket", new Item(new Item.Properties().m_41487_(16)));
    /** water_bucket */
    public static final Item f_42447_ = add("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    /** clock */
    public static final Item f_42524_ = add("clock", new Item(new Item.Properties()));
    /** writable_book */
    public static final Item f_42614_ = add("writable_book", new Item(new Item.Properties().m_41487_(1)));
    /** written_book */
    public static final Item f_42615_ = add("written_book", new Item(new Item.Properties().m_41487_(16)));

    private Items() {}

    private static Item add(String name, Item item) {
        VANILLA.put(name, item);
        return item;
    }
}
