// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

/** One player's progress on each advancement. */
public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** award: grants one criterion; true when it was not yet granted. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        // Only records the criterion; Minecraft also gives rewards and fires completion events.
        return m_135996_(advancement).m_8196_(criterion);
    }
}
