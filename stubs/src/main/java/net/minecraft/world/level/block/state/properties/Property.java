// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/** A named block state property with a fixed, ordered set of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    /**
     * There is no equals or hashCode here, so properties compare by identity; the game's compare
     * by value class and name.
     */
    protected Property(String name) {
        this.name = name;
    }

    /** getName */
    public String m_61708_() { return name; }

    /** getPossibleValues, in order. */
    public abstract Collection<T> m_6908_();

    /** getName(value): the value as written in block state strings and NBT. */
    public abstract String m_6940_(T value);

    /** getValue(name): the value with that written name. */
    public abstract Optional<T> m_6215_(String value);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + m_6908_() + "}";
    }
}
