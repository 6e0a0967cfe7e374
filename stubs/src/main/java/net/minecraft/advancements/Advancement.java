// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.advancements;

import java.util.List;

/** An advancement as its data file gives it: the names of its criteria. */
public class Advancement {
    private final List<String> criteria;

    public Advancement(List<String> criteria) {
        this.criteria = List.copyOf(criteria);
    }

    public List<String> criteria() {
        return criteria;
    }
}
