// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Plays sounds through its engine. A sound event's files come from assets/<namespace>/sounds.json;
 * a listed file that is not in the resources is left out, as Minecraft does when it loads them.
 */
public class SoundManager {
    private final SoundEngine f_120349_;
    private final ResourceManager resources;
    private final Map<String, JsonObject> soundsJson = new HashMap<>();

    public SoundManager(ResourceManager resources) {
        this.resources = resources;
        this.f_120349_ = new SoundEngine(this);
    }

    public void m_120367_(SoundInstance sound) {
        f_120349_.play(sound);
    }

    public void m_120399_(SoundInstance sound) {
        f_120349_.stop(sound);
    }

    public boolean m_120403_(SoundInstance sound) {
        return f_120349_.isActive(sound);
    }

    public void tick() {
        f_120349_.tick();
    }

    public void stopAll() {
        f_120349_.stopAll();
    }

    public SoundEngine engine() {
        return f_120349_;
    }

    /** The first file of the sound event that exists in the resources, or null (an unknown or empty event). */
    @Nullable
    public Sound resolve(ResourceLocation event) {
        // Each namespace's sounds.json is read once on first use and kept here, unlike Minecraft,
        // which reads every pack's file on resource reload and merges them, honouring replace.
        JsonObject all = soundsJson.computeIfAbsent(event.m_135827_(), this::readSoundsJson);
        if (!(all.get(event.m_135815_()) instanceof JsonObject entry) || !entry.has("sounds")) return null;
        for (JsonElement e : entry.getAsJsonArray("sounds")) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
            ResourceLocation name = new ResourceLocation(o != null ? o.get("name").getAsString() : e.getAsString());
            if (o != null && o.has("type") && o.get("type").getAsString().equals("event")) {
                Sound sound = resolve(name);
                if (sound != null) return sound;
                continue;
            }
            Sound sound = new Sound(name, o != null && o.has("stream") && o.get("stream").getAsBoolean());
            try {
                resources.m_215593_(sound.m_119790_());
                return sound;
            } catch (IOException missing) {
                // "File does not exist": this file is left out of the event
            }
        }
        return null;
    }

    private JsonObject readSoundsJson(String namespace) {
        try (Reader in = new InputStreamReader(resources.m_215595_(new ResourceLocation(namespace, "sounds.json")), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            // An absent or unreadable file gives an empty map here, with none of the warning
            // Minecraft logs.
            return new JsonObject();
        }
    }
}
