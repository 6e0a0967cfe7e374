// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** A kind of item; what a stack of it does when used. */
public class Item {
    /** Block to its item, filled by each BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int nutrition;
    private final float saturationModifier;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.nutrition = properties.nutrition;
        this.saturationModifier = properties.saturationModifier;
    }

    /** The item of a block, or null when it has none. */
    @Nullable
    public static Item byBlock(Block block) {
        // This gives null for a block with no item, unlike Minecraft's byBlock, which gives air.
        return BY_BLOCK.get(block);
    }

    public int m_41459_() { return maxStackSize; }
    public ItemStack m_7968_() { return new ItemStack(this); }

    /** isEdible */
    public boolean m_41472_() { return nutrition > 0; }
    public int nutrition() { return nutrition; }
    public float saturationModifier() { return saturationModifier; }

    /** useOn: used on a block. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * use: used in the air. Food starts being eaten (finished over its use duration by the entity's
     * ticks); the stand-in's players never grow hungry, so they may always eat.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_41472_()) return InteractionResultHolder.m_19098_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** finishUsingItem: food is eaten (the entity's eat); what is left of the stack is given back. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return m_41472_() ? entity.m_5584_(level, stack) : stack;
    }

    /** getUseDuration: ticks a use takes, 32 for food; 0 for items that are not used over time. */
    public int m_8105_(ItemStack stack) {
        // Every food takes 32 ticks here; Minecraft gives fast foods 16.
        return m_41472_() ? 32 : 0;
    }

    /** inventoryTick: every tick while in an entity's inventory. */
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** isBarVisible: these items have no durability. */
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    /** getBarWidth, 0 to 13. */
    public int m_142158_(ItemStack stack) {
        // This is always 13 whatever the damage, unlike Minecraft, where the bar shrinks as the
        // item wears.
        return 13;
    }

    /** getBarColor: green when full, red when empty. */
    public int m_142159_(ItemStack stack) {
        // With the width fixed at 13 the hue is 13 / 13 / 3 = 1/3, so the colour is always green.
        return Mth.m_14169_(m_142158_(stack) / 13.0f / 3.0f, 1.0f, 1.0f);
    }

    /** Forge: whether swapping from one stack to the other replays the raise animation. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_()
                || !Objects.equals(oldStack.m_41783_(), newStack.m_41783_());
    }

    public static class Properties {
        int maxStackSize = 64;
        int nutrition;
        float saturationModifier;

        /** stacksTo */
        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }

        /** Food: nutrition and saturation modifier. */
        Properties food(int nutrition, float saturationModifier) {
            // Package-private and taking two numbers here; Minecraft's food takes a
            // FoodProperties.
            this.nutrition = nutrition;
            this.saturationModifier = saturationModifier;
            return this;
        }
    }
}
