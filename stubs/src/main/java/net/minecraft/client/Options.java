// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

import net.minecraft.sounds.SoundSource;

/** The game options the mod reads: sneak and sprint keys, toggle sprint, hidden HUD, sound volumes. */
public class Options {
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public boolean f_92062_;
    private final OptionInstance<Boolean> toggleSprint = new OptionInstance<>("key.sprintToggle", false);
    private final Map<SoundSource, OptionInstance<Double>> soundVolumes = new EnumMap<>(SoundSource.class);

    /**
     * Sets every sound volume to 1.0 and leaves the rest at the field defaults. The game's Options
     * constructor also loads the saved options file, which this stub never reads.
     */
    public Options() {
        for (SoundSource source : SoundSource.values()) {
            soundVolumes.put(source, new OptionInstance<>("soundCategory." + source.name().toLowerCase(java.util.Locale.ROOT), 1.0));
        }
    }

    public OptionInstance<Boolean> m_231832_() {
        return toggleSprint;
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return soundVolumes.get(source);
    }

    public float m_92147_(SoundSource source) {
        return getSoundSourceOptionInstance(source).m_231551_().floatValue();
    }
}
