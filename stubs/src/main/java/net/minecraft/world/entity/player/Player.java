// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;

/** A player on either side: profile, inventory, abilities, food and sleep. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private int sleepCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0f);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }

    public abstract boolean m_5833_();
    public abstract boolean m_7500_();

    @Override
    public float m_20192_() { return m_5803_() ? 0.2f : m_6047_() ? 1.27f : 1.62f; }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Here the invulnerable ability blocks every source, unlike Minecraft, which lets through
        // sources tagged as bypassing invulnerability.
        return super.m_6673_(source) || abilities.f_35934_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        inventory.m_36068_();
        sleepCounter = m_5803_() ? Math.min(sleepCounter + 1, 100) : 0;
        if (m_5803_() && !m_9236_().f_46443_ && m_9236_().m_46461_()) m_6145_(false, true);
    }

    // ---- hands come from the inventory
    @Override public ItemStack m_21205_() { return inventory.m_36056_(); }
    @Override public ItemStack m_21206_() { return inventory.f_35976_.get(0); }
    @Override
    public void m_21008_(net.minecraft.world.InteractionHand hand, ItemStack stack) {
        if (hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
            if (inventory.f_35977_ >= 0 && inventory.f_35977_ < 9) inventory.f_35974_.set(inventory.f_35977_, stack);
        } else {
            inventory.f_35976_.set(0, stack);
        }
    }

    /** drop: throws the stack out in front of the player; null for an empty stack. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored; Minecraft records the player as the thrower when it is
        // true.
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        // The throw is the look direction times 0.3, with no random spread or upward lift, unlike
        // Minecraft's.
        item.m_20256_(m_20154_().m_82490_(0.3));
        item.m_32010_(40);
        return item;
    }

    /** eat: the food's nutrition and saturation go to the food data, then the stack loses one (unless creative). */
    @Override
    public ItemStack m_5584_(Level level, ItemStack food) {
        foodData.m_38707_(food.m_41720_().nutrition(), food.m_41720_().saturationModifier());
        return super.m_5584_(level, food);
    }

    /** getSleepTimer: ticks slept, up to 100. */
    public int m_36318_() { return sleepCounter; }

    /** stopSleepInBed: PlayerWakeUpEvent (the sleeping position still set), then out of bed. */
    public void m_6145_(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        MinecraftForge.EVENT_BUS.post(new PlayerWakeUpEvent(this, wakeImmediately, updateLevelForSleepingPlayers));
        m_5796_();
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    /** displayClientMessage: a player on the client shows it; the server player sends it. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_NOW, OTHER_PROBLEM
    }
}
