// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: how to make one, its size and how it is tracked. */
public class EntityType<T extends Entity> {
    /** The vanilla types below by id, for the registries. */
    public static final Map<String, EntityType<?>> VANILLA = new LinkedHashMap<>();

    public static final EntityType<Cow> f_20557_ = vanilla("cow",
            Builder.m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9f, 1.4f).m_20702_(10));
    public static final EntityType<Horse> f_20457_ = vanilla("horse",
            Builder.m_20704_(Horse::new, MobCategory.CREATURE).m_20699_(1.3964844f, 1.6f).m_20702_(10));
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt",
            Builder.m_20704_(LightningBolt::new, MobCategory.MISC).m_20698_().m_20699_(0.0f, 0.0f).m_20702_(16));
    public static final EntityType<ItemEntity> ITEM = vanilla("item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20702_(6));
    public static final EntityType<ItemFrame> ITEM_FRAME = vanilla("item_frame",
            Builder.<ItemFrame>m_20704_(ItemFrame::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20702_(10));
    public static final EntityType<Painting> PAINTING = vanilla("painting",
            Builder.<Painting>m_20704_(Painting::new, MobCategory.MISC).m_20699_(0.5f, 0.5f).m_20702_(10));
    public static final EntityType<Player> f_20532_ = vanilla("player",
            Builder.<Player>m_20704_(null, MobCategory.MISC).m_20698_().m_20699_(0.6f, 1.8f).m_20702_(32));

    private final EntityFactory<T> factory;
    private final float width, height;
    private final int clientTrackingRange;
    private final boolean serialize;
    private final String id;

    EntityType(EntityFactory<T> factory, float width, float height, int clientTrackingRange, boolean serialize, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.clientTrackingRange = clientTrackingRange;
        this.serialize = serialize;
        this.id = id;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_("minecraft:" + name);
        VANILLA.put(name, type);
        return type;
    }

    /** create: a new entity of this type in the level, or null when the type cannot be made. */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public float width() { return width; }
    public float height() { return height; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public boolean canSerialize() { return serialize; }
    public String id() { return id; }

    @Override
    public String toString() { return id; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f, height = 1.8f;
        private int clientTrackingRange = 5;
        private boolean serialize = true;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped here; Minecraft's type keeps it and returns it from
            // getCategory.
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval) {
            // The interval is ignored here; Minecraft's type stores it as the tracking update
            // interval.
            return this;
        }

        public Builder<T> m_20698_() {
            this.serialize = false;
            return this;
        }

        public Builder<T> m_20719_() {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, width, height, clientTrackingRange, serialize, id);
        }
    }
}
