// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** The built-in registries are the same objects as Forge's. */
public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = ForgeRegistries.BLOCKS;
    /** SOUND_EVENT */
    public static final Registry<SoundEvent> f_256894_ = ForgeRegistries.SOUND_EVENTS;

    private BuiltInRegistries() {}
}
