// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final List<Object> args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = Collections.unmodifiableList(Arrays.asList(args));
    }

    @Override public String text() { return text; }
    @Override public String key() { return key; }
    @Override public List<Object> args() { return args; }
    @Override public Style m_7383_() { return style; }
    /**
     * A read-only view here; Minecraft hands out the live sibling list.
     */
    @Override public List<Component> m_7360_() { return Collections.unmodifiableList(siblings); }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent m_130946_(String literal) { return m_7220_(Component.m_237113_(literal)); }
    public MutableComponent m_130938_(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    public MutableComponent m_130940_(ChatFormatting format) { style = style.applyFormat(format); return this; }
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    /** Same contents (text, or key and arguments), style and siblings, as the mod's "same objective" checks need. */
    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && args.equals(c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() {
        return Objects.hash(text, key, args, style, siblings);
    }

    /** Key and arguments for translatable text (e.g. "key[3, 5]"), the text for literal text, then the siblings. */
    @Override public String toString() {
        // Minecraft's toString instead shows the contents, such as literal{text}, plus style and
        // siblings in brackets.
        StringBuilder b = new StringBuilder();
        if (key != null) {
            b.append(key);
            if (!args.isEmpty()) b.append(args);
        } else {
            b.append(text);
        }
        for (Component c : siblings) b.append(c);
        return b.toString();
    }
}
