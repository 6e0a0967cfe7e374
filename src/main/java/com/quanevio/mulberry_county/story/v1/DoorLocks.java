package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.registry.ModItems;
import com.quanevio.mulberry_county.story.StoryManager;
import com.quanevio.mulberry_county.story.StoryText;
import com.quanevio.mulberry_county.world.settings.GameSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <b>Door locking.</b> A locked door is just a door whose lower-half position is in
 * the world's {@link GameSettings}, visible to every player and gone if the block is
 * ever broken. Opening a locked door is cancelled unless the player holds keys; locking
 * a door that stands open knocks it shut.
 */
@Mod.EventBusSubscriber(modid = "mulberry_county")
public final class DoorLocks {

    private DoorLocks() {}

    /** Doors are stored by their lower-half position. */
    public static BlockPos lower(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_() instanceof DoorBlock
                && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
                ? pos.m_7495_() : pos;
    }

    public static boolean isLocked(ServerPlayer player, BlockPos pos) {
        // Outside the overworld no door counts as locked, whatever the stored set holds.
        if (player.m_9236_() != player.f_8924_.m_129783_()) return false; // locks only apply in the overworld
        return GameSettings.get(player.f_8924_).lockedDoors
                .contains(lower(player.m_9236_(), pos).m_121878_());
    }

    /** Toggle the lock on the door at {@code pos} (server-side only). */
    public static void toggle(ServerPlayer player, BlockPos pos) {
        GameSettings settings = GameSettings.get(player.f_8924_);
        long key = lower(player.m_9236_(), pos).m_121878_();
        // remove returns true when the key was present, so one call both tests and unlocks.
        boolean nowLocked = !settings.lockedDoors.remove(key);
        if (nowLocked) {
            settings.lockedDoors.add(key);
            // locking a door that's standing open knocks it shut
            var state = player.m_9236_().m_8055_(pos);
            // The shut is done on the state at the clicked position.
            if (state.m_60734_() instanceof DoorBlock door && door.m_52815_(state)) {
                door.m_153165_(player, player.m_9236_(), state, pos, false);
            }
        }
        // Flags the settings as changed after either a lock or an unlock.
        settings.m_77762_();
        player.m_9236_().m_5594_(null, pos, nowLocked ? SoundEvents.f_12011_
                : SoundEvents.f_12012_, SoundSource.BLOCKS, 0.6F, 1.6F);
        player.m_5661_(Component.m_237115_(nowLocked
                ? "message.mulberry_county.door_locked" : "message.mulberry_county.door_unlocked"), true);
        // Only locking notifies Tasks.
        if (nowLocked) Tasks.onDoorLocked(player, pos);
    }

    /**
     * High priority so the open is cancelled before normal-priority handlers see the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only the main hand is handled, so one click isn't processed twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        BlockState state = event.getLevel().m_8055_(event.getPos());
        if (!(state.m_60734_() instanceof DoorBlock)) return;
        BlockPos lowerPos = lower(player.m_9236_(), event.getPos());

        // a story-locked door won't open at all — not for anyone
        if (Upgrades.isRattleLocked(player.m_284548_(), lowerPos)) {
            event.setCanceled(true);
            player.m_9236_().m_5594_(null, event.getPos(), SoundEvents.f_12626_,
                    SoundSource.BLOCKS, 1.0F, 0.5F);
            player.m_9236_().m_5594_(null, event.getPos(), SoundEvents.f_12627_,
                    SoundSource.BLOCKS, 1.0F, 0.6F);
            if (StoryManager.isStoryPlayer(player)) {
                StoryText.you(player, "you.mulberry_county.door_wont_open");
            }
            return;
        }

        boolean holdingKey = player.m_21205_().m_150930_(ModItems.KEYS.get());
        // Keys open any door locked through GameSettings.
        if (holdingKey || !isLocked(player, event.getPos())) return;
        // locked and not holding keys: the door stays shut
        event.setCanceled(true);
        player.m_9236_().m_5594_(null, event.getPos(), SoundEvents.f_12626_, SoundSource.BLOCKS, 0.7F, 0.6F);
        if (StoryManager.isStoryPlayer(player)) {
            StoryText.you(player, "you.mulberry_county.its_locked");
        }
    }

    /** Breaking a locked door forgets the lock. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Only breaks by a server player clear a lock. The settings are flagged only when a lock
        // was actually removed.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getState().m_60734_() instanceof DoorBlock)) return;
        GameSettings settings = GameSettings.get(player.f_8924_);
        if (settings.lockedDoors.remove(lower(player.m_9236_(), event.getPos()).m_121878_())) {
            settings.m_77762_();
        }
    }
}
