// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** One player's progress on one advancement: which of its criteria are done. Done when all are. */
public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.criteria = advancement.criteria();
    }

    /** grantProgress: false if the criterion is unknown or was already done. */
    public boolean m_8196_(String criterion) {
        return criteria.contains(criterion) && completed.add(criterion);
    }

    /** isDone */
    public boolean m_8193_() {
        // Minecraft counts an advancement done when each requirement group has one criterion done,
        // while this stub needs every criterion.
        return !criteria.isEmpty() && completed.containsAll(criteria);
    }

    /** getRemainingCriteria */
    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>(criteria);
        remaining.removeAll(completed);
        return remaining;
    }
}
