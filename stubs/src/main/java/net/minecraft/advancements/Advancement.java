// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** An advancement as its data file gives it: id, parent (null for a root) and the names of its criteria. */
public class Advancement {
    private final ResourceLocation id;
    private final Advancement parent;
    private final List<String> criteria;

    public Advancement(ResourceLocation id, Advancement parent, List<String> criteria) {
        this.id = id;
        this.parent = parent;
        this.criteria = List.copyOf(criteria);
    }

    /** getId */
    public ResourceLocation m_138327_() {
        return id;
    }

    /** getParent */
    public Advancement m_138319_() {
        return parent;
    }

    public List<String> criteria() {
        return criteria;
    }
}
