// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The four lines on one face of a sign; setting a line gives a new SignText. */
public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_()});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /** setMessage */
    public SignText m_276913_(int line, Component text) {
        Component[] copy = messages.clone();
        copy[line] = text;
        return new SignText(copy);
    }

    /**
     * Only the four lines are written, while the game's SignText also saves the color and glow,
     * which this stub does not keep.
     */
    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag lines = new ListTag();
        for (Component line : messages) lines.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
        tag.m_128365_("messages", lines);
        return tag;
    }

    static SignText load(CompoundTag tag) {
        ListTag lines = tag.m_128437_("messages", Tag.TAG_STRING);
        SignText text = new SignText();
        for (int i = 0; i < Math.min(4, lines.size()); i++) text = text.m_276913_(i, fromJson(lines.m_128778_(i)));
        return text;
    }

    /** Reads the chat JSON Component.Serializer writes: text or translate with arguments, and extras. */
    static Component fromJson(String json) {
        try {
            return fromJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return Component.m_237113_(json);
        }
    }

    /**
     * Style fields such as color or bold are dropped, while the game's serializer keeps them.
     */
    private static Component fromJson(JsonElement element) {
        if (!element.isJsonObject()) return Component.m_237113_(element.getAsString());
        JsonObject o = element.getAsJsonObject();
        MutableComponent out;
        if (o.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (o.has("with")) for (JsonElement arg : o.getAsJsonArray("with")) args.add(arg.isJsonObject() ? fromJson(arg) : arg.getAsString());
            out = Component.m_237110_(o.get("translate").getAsString(), args.toArray());
        } else {
            out = Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
        }
        if (o.has("extra")) for (JsonElement extra : o.getAsJsonArray("extra")) out.m_7220_(fromJson(extra));
        return out;
    }
}
