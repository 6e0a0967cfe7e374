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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health, hands, effects and sleep. */
public abstract class LivingEntity extends Entity {
    private float health;
    private boolean dead;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private Optional<BlockPos> sleepingPos = Optional.empty();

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
    }

    // ---- health and death
    public float m_21233_() { return 20.0f; }
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0f, Math.min(health, m_21233_())); }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0f; }

    /** hurt: takes the amount off the health unless invulnerable or still in the invulnerability window. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || !m_6084_() || f_19802_ > 10 || amount <= 0.0f) return false;
        m_21153_(health - amount);
        f_19802_ = 20;
        if (health <= 0.0f) m_6667_(source);
        return true;
    }

    /** die: once per life. */
    public void m_6667_(DamageSource source) {
        if (dead) return;
        dead = true;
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
        if (old != null && old.m_19557_() > instance.m_19557_() && old.m_19564_() >= instance.m_19564_()) return false;
        effects.put(instance.m_19544_(), instance);
        return true;
    }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    // ---- sleep
    public Optional<BlockPos> m_21257_() { return sleepingPos; }
    public boolean m_5803_() { return sleepingPos.isPresent(); }
    public void m_5802_(BlockPos bed) { sleepingPos = Optional.of(bed); }
    public void m_5796_() { sleepingPos = Optional.empty(); }
}
