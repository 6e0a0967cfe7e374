// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new HashMap<>();
    public static final Key<IntegerValue> f_46147_ = new Key<>("spawnRadius", () -> new IntegerValue(10));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    /** The rules as the world folder keeps them: id to value text. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((key, value) -> tag.m_128359_(key.id, value.toString()));
        return tag;
    }

    public void load(CompoundTag tag) {
        for (String id : tag.m_128431_()) {
            Key<?> key = KEYS.get(id);
            if (key != null) m_46170_(key).set(tag.m_128461_(id));
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.create.get());
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Supplier<T> create;

        Key(String id, Supplier<T> create) {
            this.id = id;
            this.create = create;
            KEYS.put(id, this);
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        abstract void set(String text);
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        /**
         * The server argument is ignored here. Minecraft also runs the rule's change callback with
         * it after setting the value.
         */
        public void m_151489_(int value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        void set(String text) {
            // Minecraft resets a rule whose text does not parse to 0 rather than keeping its
            // value.
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // a value that is not a number leaves the rule as it was
            }
        }

        @Override
        public String toString() {
            return Integer.toString(value);
        }
    }
}
