// Stand-in for the host (Forge): holds only what the mod calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Forge's common tags that the mod checks, holding the vanilla blocks that belong in them. */
public final class Tags {
    private Tags() {}

    public static final class Blocks {
        private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
                "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

        public static final TagKey<Block> GLASS = tag("glass", with(stained("_stained_glass"), "glass", "tinted_glass"));
        public static final TagKey<Block> GLASS_TINTED = tag("glass/tinted", List.of("tinted_glass"));
        public static final TagKey<Block> GLASS_PANES = tag("glass_panes", with(stained("_stained_glass_pane"), "glass_pane"));
        public static final TagKey<Block> ORES = tag("ores", List.of("coal_ore", "deepslate_coal_ore", "copper_ore",
                "deepslate_copper_ore", "iron_ore", "deepslate_iron_ore", "gold_ore", "deepslate_gold_ore", "nether_gold_ore",
                "redstone_ore", "deepslate_redstone_ore", "emerald_ore", "deepslate_emerald_ore", "lapis_ore",
                "deepslate_lapis_ore", "diamond_ore", "deepslate_diamond_ore", "nether_quartz_ore", "ancient_debris"));

        private Blocks() {}

        private static TagKey<Block> tag(String path, List<String> blocks) {
            return BlockTags.create(new ResourceLocation("forge", path), blocks);
        }

        private static List<String> stained(String suffix) {
            List<String> ids = new ArrayList<>();
            for (String color : COLORS) ids.add(color + suffix);
            return ids;
        }

        private static List<String> with(List<String> ids, String... more) {
            List<String> all = new ArrayList<>(List.of(more));
            all.addAll(ids);
            return all;
        }
    }
}
