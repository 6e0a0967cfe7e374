// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

/** An entity with health, hands, effects and sleep. */
public abstract class LivingEntity extends Entity {
    private float health;
    /** dead: set once the death has gone through, until the respawn. */
    protected boolean f_20890_;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private Optional<BlockPos> sleepingPos = Optional.empty();
    /** The stack being used over time (food being eaten), its hand and the ticks left. */
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    /** jumping: the jump key is held (the client's input); jumped: it was already when last ticked. */
    protected boolean f_20899_;
    private boolean jumped;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        effects.values().removeIf(effect -> !effect.tickDown());
        if (f_20899_ && !jumped) m_6135_();
        jumped = f_20899_;
        if (!useItem.m_41619_()) {
            if (m_21120_(usingHand) != useItem) useItem = ItemStack.f_41583_;
            else if (--useItemRemaining == 0 && !m_9236_().f_46443_) m_8095_();
        }
    }

    /** setJumping: the jump key held or let go (a press jumps once, on the next tick). */
    public void m_6862_(boolean jumping) { this.f_20899_ = jumping; }

    /** jumpFromGround: Forge's LivingJumpEvent (the stand-in has no gravity: nothing moves). */
    protected void m_6135_() {
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    // ---- using an item over time

    /** startUsingItem: the hand's stack is used for its use duration, unless already in use. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || !useItem.m_41619_()) return;
        useItem = stack;
        usingHand = hand;
        useItemRemaining = stack.m_41779_();
    }

    /**
     * completeUsingItem: the item finishes its use (food eaten); Forge's LivingEntityUseItemEvent.Finish
     * gets a copy of the stack as it was, and the hand takes the stack the event ends with.
     */
    protected void m_8095_() {
        ItemStack used = useItem.m_41777_();
        ItemStack left = useItem.m_41671_(m_9236_(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, used, useItemRemaining, left);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResultStack() != useItem) m_21008_(usingHand, event.getResultStack());
        useItem = ItemStack.f_41583_;
    }

    /** eat: the stack loses one, except for a player in creative. */
    public ItemStack m_5584_(Level level, ItemStack food) {
        // Only shrinks the stack here; Minecraft also plays the eating sound and applies food
        // effects.
        if (!(this instanceof Player player) || !player.m_150110_().f_35937_) food.m_41774_(1);
        return food;
    }

    // ---- health and death
    public float m_21233_() { return 20.0f; }
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0f, Math.min(health, m_21233_())); }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0f; }

    /**
     * hurt: LivingAttackEvent first (cancelled: no harm), then the amount comes off the health unless
     * invulnerable or still in the invulnerability window.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_9236_().f_46443_ && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        // Any hit during the window is refused here, and the amount is taken whole; Minecraft
        // still applies the excess of a stronger hit and reduces damage by armor and absorption.
        if (m_6673_(source) || !m_6084_() || f_19802_ > 10 || amount <= 0.0f) return false;
        m_21153_(health - amount);
        f_19802_ = 20;
        if (health <= 0.0f) m_6667_(source);
        return true;
    }

    /** Whether the death has gone through (not cancelled), until the respawn. */
    public boolean died() { return f_20890_; }

    /** die: once per life; LivingDeathEvent first (cancelled: it lives on, at whatever health it has). */
    public void m_6667_(DamageSource source) {
        if (f_20890_ || m_213877_()) return;
        if (!m_9236_().f_46443_ && MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        // Nothing is dropped here; Minecraft's die also drops the death loot and sets the dying
        // pose.
        f_20890_ = true;
        m_5796_();
    }

    /** Back to life after a death (the player's respawn): full health, no effects, not sleeping. */
    public void revive() {
        f_20890_ = false;
        health = m_21233_();
        effects.clear();
        f_19802_ = 0;
        m_5796_();
    }

    // ---- hands
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_(); }
    public ItemStack m_21205_() { return mainHand; }
    public ItemStack m_21206_() { return offHand; }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    // ---- effects
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.m_19544_());
        // Keeps or replaces the old instance whole here; Minecraft instead updates the old
        // instance from the new one.
        if (old != null && old.m_19557_() > instance.m_19557_() && old.m_19564_() >= instance.m_19564_()) return false;
        effects.put(instance.m_19544_(), instance);
        return true;
    }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    // ---- sleep
    public Optional<BlockPos> m_21257_() { return sleepingPos; }
    public boolean m_5803_() { return sleepingPos.isPresent(); }
    /** startSleeping: lies on the bed, which shows as occupied. */
    public void m_5802_(BlockPos bed) {
        BlockState state = m_9236_().m_8055_(bed);
        if (!m_9236_().f_46443_ && state.m_60734_() instanceof BedBlock) {
            m_9236_().m_7731_(bed, state.m_61124_(BedBlock.OCCUPIED, true), 3);
        }
        m_6034_(bed.m_123341_() + 0.5, bed.m_123342_() + 0.6875, bed.m_123343_() + 0.5);
        sleepingPos = Optional.of(bed);
    }

    /** stopSleeping: the bed is free again and the sleeper stands up beside it. */
    public void m_5796_() {
        BlockPos bed = sleepingPos.orElse(null);
        sleepingPos = Optional.empty();
        if (bed == null || m_9236_().f_46443_) return;
        BlockState state = m_9236_().m_8055_(bed);
        if (state.m_60734_() instanceof BedBlock) {
            m_9236_().m_7731_(bed, state.m_61124_(BedBlock.OCCUPIED, false), 3);
            BedBlock.m_260958_(m_6095_(), m_9236_(), bed, state.m_61143_(BedBlock.f_54117_), m_146908_())
                    .ifPresent(at -> m_6034_(at.f_82479_, at.f_82480_, at.f_82481_));
        }
    }
}
