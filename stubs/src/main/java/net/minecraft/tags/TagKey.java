// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.tags;

import java.util.Collection;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/**
 * A named tag of one registry (e.g. minecraft:block) and the ids of the values in it, as a tag file
 * lists them. A value belongs to the tag when its registry id is listed.
 */
public final class TagKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;
    private final Set<String> members;

    public TagKey(ResourceLocation registry, ResourceLocation location, Collection<String> members) {
        this.registry = registry;
        this.location = location;
        // Minecraft's TagKey carries only the registry and id; members come from loaded tag data,
        // not the key.
        this.members = Set.copyOf(members);
    }

    /** Whether the value with this registry id is in the tag. */
    public boolean contains(ResourceLocation id) {
        return id != null && members.contains(id.toString());
    }

    @Override
    public String toString() {
        return "TagKey[" + registry + " / " + location + "]";
    }
}
