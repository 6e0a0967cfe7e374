// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.state.properties.Property;

/** Every state of one owner (a block): one per combination of its property values. */
public class StateDefinition<O, S extends BlockBehaviour.BlockStateBase> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final List<S> states;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();

    /** Makes a state of the owner from its property values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableMap(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.m_6908_()) {
                    Map<Property<?>, Comparable<?>> more = new LinkedHashMap<>(combo);
                    more.put(property, value);
                    next.add(more);
                }
            }
            combos = next;
        }
        List<S> list = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
            S state = factory.create(owner, values);
            byValues.put(values, state);
            list.add(state);
        }
        this.states = Collections.unmodifiableList(list);
        for (S state : states) state.neighbours = neighbours(state);
    }

    private Map<Property<?>, Map<Comparable<?>, BlockState>> neighbours(S state) {
        Map<Property<?>, Map<Comparable<?>, BlockState>> table = new HashMap<>();
        for (Property<?> property : properties.values()) {
            Map<Comparable<?>, BlockState> row = new HashMap<>();
            for (Comparable<?> value : property.m_6908_()) {
                Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(state.m_61148_());
                values.put(property, value);
                row.put(value, (BlockState) byValues.get(values));
            }
            table.put(property, row);
        }
        return table;
    }

    /** getPossibleStates */
    public List<S> m_61056_() { return states; }

    /** any: the first state, every property at its first value. */
    public S m_61090_() { return states.get(0); }

    /** getProperty: by name, or null. */
    @Nullable
    public Property<?> m_61081_(String name) { return properties.get(name); }

    @Override
    public String toString() {
        return "StateDefinition{" + owner + ", " + properties.keySet() + "}";
    }

    /** Collects an owner's properties before its states are made. */
    public static class Builder<O, S extends BlockBehaviour.BlockStateBase> {
        private final O owner;
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /** add */
        public Builder<O, S> m_61104_(Property<?>... more) {
            for (Property<?> property : more) {
                // Only a different property under a name already taken is refused, so adding the
                // same property twice passes; the game's builder throws on any duplicate name and
                // also checks the name's characters and that a property has more than one value,
                // which this stub does not.
                Property<?> had = properties.get(property.m_61708_());
                if (had != null && had != property) throw new IllegalArgumentException("Two properties named " + property.m_61708_() + " on " + owner);
                properties.put(property.m_61708_(), property);
            }
            return this;
        }

        /** create: all the states, made by the factory. */
        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
