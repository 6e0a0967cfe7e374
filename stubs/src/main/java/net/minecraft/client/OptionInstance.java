// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client;

/** One option's value. */
public class OptionInstance<T> {
    private final String caption;
    /**
     * Fixed here, whereas Minecraft's option instances can be set.
     */
    private final T value;

    public OptionInstance(String caption, T initialValue) {
        this.caption = caption;
        this.value = initialValue;
    }

    public T m_231551_() {
        return value;
    }

    @Override
    public String toString() {
        return caption + "=" + value;
    }
}
