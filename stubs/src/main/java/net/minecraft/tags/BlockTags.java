// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** The vanilla block tags the mod checks, each holding the vanilla blocks that belong in it. */
public final class BlockTags {
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};
    private static final String[] BUILT_WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove",
            "cherry", "bamboo", "crimson", "warped"};
    private static final String[] STONES = {"cobblestone", "mossy_cobblestone", "stone", "smooth_stone", "stone_brick",
            "mossy_stone_brick", "granite", "polished_granite", "diorite", "polished_diorite", "andesite",
            "polished_andesite", "cobbled_deepslate", "polished_deepslate", "deepslate_brick", "deepslate_tile", "brick",
            "mud_brick", "sandstone", "smooth_sandstone", "cut_sandstone", "red_sandstone", "smooth_red_sandstone",
            "cut_red_sandstone", "prismarine", "prismarine_brick", "dark_prismarine", "nether_brick", "red_nether_brick",
            "quartz", "smooth_quartz", "purpur", "end_stone_brick", "blackstone", "polished_blackstone",
            "polished_blackstone_brick", "cut_copper", "exposed_cut_copper", "weathered_cut_copper", "oxidized_cut_copper",
            "waxed_cut_copper", "waxed_exposed_cut_copper", "waxed_weathered_cut_copper", "waxed_oxidized_cut_copper",
            "bamboo_mosaic"};

    /** LOGS */
    public static final TagKey<Block> f_13106_ = create("logs", logs());
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = create("leaves", join(suffixed(WOODS, "_leaves"),
            List.of("azalea_leaves", "flowering_azalea_leaves")));
    /** FENCES */
    public static final TagKey<Block> f_13039_ = create("fences", join(suffixed(BUILT_WOODS, "_fence"),
            List.of("nether_brick_fence")));
    /** FLOWERS */
    public static final TagKey<Block> f_13041_ = create("flowers", List.of("dandelion", "poppy", "blue_orchid", "allium",
            "azure_bluet", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower",
            "lily_of_the_valley", "wither_rose", "torchflower", "sunflower", "lilac", "peony", "rose_bush",
            "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea", "mangrove_propagule", "cherry_leaves",
            "pink_petals"));
    /** STAIRS */
    public static final TagKey<Block> f_13030_ = create("stairs", join(suffixed(BUILT_WOODS, "_stairs"),
            suffixed(STONES, "_stairs")));
    /** SLABS */
    public static final TagKey<Block> f_13031_ = create("slabs", join(suffixed(BUILT_WOODS, "_slab"),
            suffixed(STONES, "_slab")));
    /** WOODEN_DOORS */
    public static final TagKey<Block> f_13095_ = create("wooden_doors", suffixed(BUILT_WOODS, "_door"));
    /** BASE_STONE_OVERWORLD */
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld",
            List.of("stone", "granite", "diorite", "andesite", "tuff", "deepslate"));

    private BlockTags() {
    }

    /** A block tag by id with the given block ids (a bare path means minecraft:path). */
    public static TagKey<Block> create(ResourceLocation id, List<String> blocks) {
        List<String> ids = new ArrayList<>();
        for (String block : blocks) ids.add(block.contains(":") ? block : "minecraft:" + block);
        // Membership is fixed here from the given list; in Minecraft a tag key holds only its
        // registry and id, and the blocks in a tag come from data-pack tag files loaded with the
        // world, so data packs can change it.
        return new TagKey<>(new ResourceLocation("minecraft", "block"), id, ids);
    }

    private static TagKey<Block> create(String path, List<String> blocks) {
        return create(new ResourceLocation("minecraft", path), blocks);
    }

    private static List<String> logs() {
        List<String> ids = new ArrayList<>();
        for (String wood : WOODS) {
            for (String part : new String[] {"_log", "_wood"}) {
                ids.add(wood + part);
                ids.add("stripped_" + wood + part);
            }
        }
        for (String fungus : new String[] {"crimson", "warped"}) {
            for (String part : new String[] {"_stem", "_hyphae"}) {
                ids.add(fungus + part);
                ids.add("stripped_" + fungus + part);
            }
        }
        return ids;
    }

    private static List<String> suffixed(String[] names, String suffix) {
        List<String> ids = new ArrayList<>();
        for (String name : names) ids.add(name + suffix);
        return ids;
    }

    private static List<String> join(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }
}
