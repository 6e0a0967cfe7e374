// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.block;

/** How a block sounds; the stand-in plays no block sounds, so only the name is kept. */
public class SoundType {
    /** WOOD */
    public static final SoundType f_56736_ = new SoundType("wood");
    /** GRAVEL */
    public static final SoundType f_56739_ = new SoundType("gravel");
    /** GRASS */
    public static final SoundType f_56740_ = new SoundType("grass");
    /** STONE */
    public static final SoundType f_56742_ = new SoundType("stone");
    /** METAL */
    public static final SoundType f_56743_ = new SoundType("metal");
    /** GLASS */
    public static final SoundType f_56744_ = new SoundType("glass");
    /** WOOL */
    public static final SoundType f_56745_ = new SoundType("wool");
    /** SLIME_BLOCK */
    public static final SoundType f_56750_ = new SoundType("slime_block");
    /** BONE_BLOCK */
    public static final SoundType f_56724_ = new SoundType("bone_block");
    /** MUD */
    public static final SoundType f_222469_ = new SoundType("mud");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "SoundType{" + name + "}"; }
}
