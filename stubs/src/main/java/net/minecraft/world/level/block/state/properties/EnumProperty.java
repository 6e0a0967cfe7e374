// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.util.StringRepresentable;

/** A property over (some of) an enum's constants, written by their serialized names. */
public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name);
        // Only an empty value list is refused here; the game's EnumProperty also throws when two
        // constants share a serialized name, which this stub lets through.
        if (values.isEmpty()) throw new IllegalArgumentException("No values for " + name);
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    /** create: every constant. */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return m_61594_(name, clazz, t -> true);
    }

    /** create: the constants that pass the filter. */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61594_(String name, Class<T> clazz, Predicate<T> filter) {
        List<T> list = new ArrayList<>();
        for (T t : clazz.getEnumConstants()) if (filter.test(t)) list.add(t);
        return new EnumProperty<>(name, clazz, list);
    }

    @Override public Collection<T> m_6908_() { return values; }
    @Override public String m_6940_(T value) { return value.m_7912_(); }

    @Override
    public Optional<T> m_6215_(String name) {
        for (T t : values) if (t.m_7912_().equals(name)) return Optional.of(t);
        return Optional.empty();
    }
}
