// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;

/**
 * Chat text: literal text or a translation key with arguments, a style and appended siblings.
 * No language files are loaded, so a translatable part reads as its key.
 */
public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args.clone()); }
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** The literal text, or null for a translatable part. */
    String text();
    /** The translation key, or null for a literal part. */
    String key();
    /** The translation arguments (Components or plain values); empty for none. */
    List<Object> args();
    Style m_7383_();
    List<Component> m_7360_();

    /** This part's text (a translatable part gives its key) followed by every sibling's. */
    default String getString() {
        StringBuilder b = new StringBuilder(key() != null ? key() : text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    default FormattedCharSequence m_7532_() {
        // Built from the plain string, so styles are lost; Minecraft's keeps each part's style.
        String s = getString();
        return FormattedCharSequence.of(s);
    }

    final class Serializer {
        private Serializer() {}

        /** The chat-JSON form: {"text":..} or {"translate":..,"with":[..]}, style flags, "extra" siblings. */
        public static String m_130703_(Component c) { return toJsonTree(c).toString(); }

        private static JsonObject toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            if (c.key() != null) {
                o.addProperty("translate", c.key());
                if (!c.args().isEmpty()) {
                    JsonArray with = new JsonArray();
                    for (Object a : c.args()) {
                        if (a instanceof Component ac) with.add(toJsonTree(ac));
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.text());
            }
            Style s = c.m_7383_();
            if (s.color() != null) o.addProperty("color", s.color().name().toLowerCase(java.util.Locale.ROOT));
            if (s.bold() != null) o.addProperty("bold", s.bold());
            if (s.italic() != null) o.addProperty("italic", s.italic());
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.m_7360_()) extra.add(toJsonTree(sib));
                o.add("extra", extra);
            }
            return o;
        }
    }
}
