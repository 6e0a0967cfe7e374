/*
 * Turns a stack into a switchable light whose charge lives entirely in the stack's tag. ON is the
 * switch, MAX is the battery budget copied from the current difficulty, USED is the ticks spent,
 * and FLICK is a temporary blackout. The use handler flips ON on the server and refuses when the
 * battery is flat. The per-tick inventory handler drains USED while the light is on, forces it off
 * at the budget, toggles FLICK near the end, and recharges it during the day while it is off. The
 * bar and tooltip only read those keys, and a budget of 0 removes MAX, USED and FLICK so every
 * check treats the light as unlimited.
 */
package com.quanevio.mulberry_county.item;

import com.quanevio.mulberry_county.registry.ModSounds;
import com.quanevio.mulberry_county.story.v1.PlayerSettings;
import com.quanevio.mulberry_county.world.settings.CountyDifficulty;
import com.quanevio.mulberry_county.world.settings.Rules;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 小手电：使用可开 / 关。电池额度由难度决定（额度为 0 时无限续用），
 * 电量见进度条与物品提示。
 */
public class FlashlightItem extends Item {

    /**
     * Tag keys shared by every method below; renaming one leaves the value already stored in
     * existing stacks unread.
     */
    private static final String ON = "On";
    private static final String USED = "BatteryUsed";
    private static final String MAX = "BatteryMax";
    private static final String FLICK = "Flick";
    /** 每 10 个服务端 tick 结算一次电量（实际耗电时长仍以 tick 计）。 */
    private static final int STEP = 10;

    public FlashlightItem(Properties properties) {
        super(properties);
    }

    /**
     * Reports the light as lit only while ON is set and FLICK is clear, so a flicker frame reads
     * as dark here while the switch stays on. Any other item, or a stack with no tag, gives false.
     */
    public static boolean isOn(ItemStack stack) {
        return stack.m_41720_() instanceof FlashlightItem && stack.m_41782_()
                && stack.m_41783_().m_128471_(ON) && !stack.m_41783_().m_128471_(FLICK);
    }

    /**
     * Turning off also clears FLICK so a stale flicker cannot carry over to the next switch-on.
     * The clear reads the tag without a null check because the call on the line above leaves one
     * on the stack.
     */
    public static void setOn(ItemStack stack, boolean on) {
        stack.m_41784_().m_128379_(ON, on);
        if (!on) {
            stack.m_41783_().m_128473_(FLICK);
        }
    }

    /**
     * Raw switch position, ignoring FLICK. Toggling and the tooltip use this so a flicker frame
     * never inverts the toggle or the on/off text.
     */
    private static boolean switchedOn(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128471_(ON);
    }

    /** 电池已耗尽。 */
    private static boolean flat(ItemStack stack) {
        // A missing tag or a MAX of 0 counts as not flat, which is what keeps an unlimited
        // flashlight always usable.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128451_(MAX) > 0 && tag.m_128451_(USED) >= tag.m_128451_(MAX);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            // The flat check applies only when switching on, so a light that is on with a spent
            // battery can still be switched off.
            if (!switchedOn(stack) && flat(stack)) {
                player.m_5661_(Component.m_237115_("message.mulberry_county.battery_dead"), true);
                // A refusal plays the click quieter and lower (0.5 volume, 0.6 pitch) than a
                // normal toggle and returns without touching the tag.
                level.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                        ModSounds.FLASHLIGHT_CLICK.get(), SoundSource.PLAYERS, 0.5f, 0.6f);
                return InteractionResultHolder.m_19100_(stack);
            }
            setOn(stack, !switchedOn(stack));
            // Pitch is chosen after the toggle, so turning on gives 1.1 and turning off gives 0.9.
            level.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                    ModSounds.FLASHLIGHT_CLICK.get(), SoundSource.PLAYERS, 0.8f,
                    switchedOn(stack) ? 1.1f : 0.9f);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        // Battery work runs only on the server and only for a ServerPlayer holder, because the
        // budget is looked up through that player's f_8924_.
        if (level.f_46443_ || !(holder instanceof ServerPlayer player)) {
            return;
        }
        CountyDifficulty difficulty = Rules.difficulty(player.f_8924_);
        // The difficulty is reread on every call, so a change of difficulty reaches held
        // flashlights on their next tick.
        int max = difficulty.batteryTicks;
        CompoundTag tag = stack.m_41783_();
        // 电池额度为 0：手电无限续用，清掉残留的电池数据
        if (max <= 0) {
            // ON is left in place here, so a light that was on stays on when its budget goes away.
            if (tag != null && tag.m_128441_(MAX)) {
                tag.m_128473_(MAX);
                tag.m_128473_(USED);
                tag.m_128473_(FLICK);
            }
            return;
        }
        if (tag == null || tag.m_128451_(MAX) != max) {
            // 首次持有或难度变更后刷新电池额度。
            stack.m_41784_().m_128405_(MAX, max);
            tag = stack.m_41783_();
        }
        // USED is kept across a budget change, so lowering the budget below what is already used
        // leaves the light flat and, if it is on, cuts it off at the next drain step.
        int used = tag.m_128451_(USED);
        boolean on = tag.m_128471_(ON);
        if (on) {
            // Drain runs on every tenth tick of the player's own tick counter and adds STEP each
            // time, so one unit of USED is about one lit tick. A budget of 1200 is 120 steps,
            // about a minute at 20 ticks per second.
            if (player.f_19797_ % STEP == 0) {
                // Capped at max so the bar and the percentage never drop below empty.
                used = Math.min(max, used + STEP);
                tag.m_128405_(USED, used);
                // Reaching the budget switches the light off, plays a low click and shows the
                // dead-battery message. It then returns early so no flicker is rolled on the same
                // tick.
                if (used >= max) {
                    setOn(stack, false);
                    level.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                            ModSounds.FLASHLIGHT_CLICK.get(), SoundSource.PLAYERS, 0.6f, 0.55f);
                    player.m_5661_(Component.m_237115_("message.mulberry_county.battery_dead"), true);
                    return;
                }
            }
            // 电量进入末段后随机闪烁（尊重「减少闪烁」设置）。
            if (difficulty.lowBatteryFlicker && used > max * 0.8f
                    && !PlayerSettings.reducedFlashing(player) && player.f_19797_ % 2 == 0) {
                // The roll happens on even ticks only, with an 18% chance of FLICK each time; with
                // a budget of 1000 this starts once USED passes 800.
                boolean flick = player.m_217043_().m_188501_() < 0.18f;
                // The tag is written only when the value changes.
                if (flick != tag.m_128471_(FLICK)) {
                    tag.m_128379_(FLICK, flick);
                }
            } else if (tag.m_128471_(FLICK)) {
                tag.m_128473_(FLICK);
            }
        } else if (used > 0 && level.m_46461_() && player.f_19797_ % STEP == 0) {
            // 白天关着时慢慢回充。
            int rate = Math.max(10, max * 10 / (difficulty.lowBatteryFlicker ? 4800 : 1200));
            // The rate is max/120, or max/480 with flicker enabled, and never less than 10. It is
            // taken off each tenth tick, so an empty battery refills in about 1200 ticks, or 4800
            // with flicker. For example, max 6000 gives 50 or 12 per step. USED is floored at 0.
            tag.m_128405_(USED, Math.max(0, used - rate));
        }
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // The bar appears only for a budgeted flashlight that has used some charge, so a full or
        // unlimited one shows none.
        return tag != null && tag.m_128451_(MAX) > 0 && tag.m_128451_(USED) > 0;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || tag.m_128451_(MAX) <= 0) {
            return 13;
        }
        // Width runs from 13 when full down to 0. For example, 300 used of 1200 gives round(13 ×
        // 0.75) = 10, and a missing tag or zero budget reports full.
        return Math.round(13.0f * (1.0f - Mth.m_14036_(
                (float) tag.m_128451_(USED) / tag.m_128451_(MAX), 0.0f, 1.0f)));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // The colour follows the rounded bar width, so it moves in 13 steps, with the first
        // argument going from 0 when empty to 1/6 when full.
        float left = m_142158_(stack) / 13.0f;
        return Mth.m_14169_(left / 6.0f, 0.9f, 1.0f); // 满电偏黄、见底偏红
    }

    // 只在换了槽位或物品时才重播抬起动画，开关与电量变化不触发。
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(switchedOn(stack)
                ? "item.mulberry_county.flashlight.on" : "item.mulberry_county.flashlight.off")
                .m_130940_(ChatFormatting.GRAY));
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128451_(MAX) > 0) {
            // Same fraction as the bar, scaled to 100. For example, 1000 used of 1200 gives 17%,
            // which is at or below 20 and shows red; an unlimited flashlight gets no battery line.
            int percent = Math.round(100.0f * (1.0f - Mth.m_14036_(
                    (float) tag.m_128451_(USED) / tag.m_128451_(MAX), 0.0f, 1.0f)));
            tooltip.add(Component.m_237110_("item.mulberry_county.flashlight.battery", percent)
                    .m_130940_(percent <= 20 ? ChatFormatting.RED : ChatFormatting.GRAY));
        }
    }
}
