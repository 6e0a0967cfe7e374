/*
 * Lets the keys act only when used on a door block, handing the lock toggle to DoorLocks on the
 * server along with the clicking player and the position. The tooltip adds one fixed grey line.
 */
package com.quanevio.mulberry_county.item;

import com.quanevio.mulberry_county.story.v1.DoorLocks;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;

/**
 * 钥匙：对门使用即锁 / 开（见 {@link DoorLocks}）。
 */
public class KeysItem extends Item {

    public KeysItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Anything other than a door passes, so the item does not take over clicks on other
        // blocks.
        if (!(level.m_8055_(context.m_8083_()).m_60734_() instanceof DoorBlock)) {
            return InteractionResult.PASS;
        }
        // Only the server changes lock state; both sides still report the door click as handled
        // through the sided result below.
        if (!level.f_46443_ && context.m_43723_() instanceof ServerPlayer player) {
            DoorLocks.toggle(player, context.m_8083_());
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.mulberry_county.keys.tip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
