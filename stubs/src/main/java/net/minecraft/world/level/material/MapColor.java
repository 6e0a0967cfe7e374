// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.material;

/** A block's colour on maps. */
public class MapColor {
    /** NONE */
    public static final MapColor f_283808_ = new MapColor();
    /** GRASS */
    public static final MapColor f_283824_ = new MapColor();
    /** SAND */
    public static final MapColor f_283761_ = new MapColor();
    /** WOOL */
    public static final MapColor f_283930_ = new MapColor();
    /** METAL */
    public static final MapColor f_283906_ = new MapColor();
    /** PLANT */
    public static final MapColor f_283915_ = new MapColor();
    /** SNOW */
    public static final MapColor f_283811_ = new MapColor();
    /** DIRT */
    public static final MapColor f_283762_ = new MapColor();
    /** STONE */
    public static final MapColor f_283947_ = new MapColor();
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor();
    /** QUARTZ */
    public static final MapColor f_283942_ = new MapColor();
    /** COLOR_YELLOW */
    public static final MapColor f_283832_ = new MapColor();
    /** COLOR_BROWN */
    public static final MapColor f_283748_ = new MapColor();
    /** COLOR_RED */
    public static final MapColor f_283913_ = new MapColor();
    /** COLOR_BLACK */
    public static final MapColor f_283927_ = new MapColor();
    /** GOLD */
    public static final MapColor f_283757_ = new MapColor();
    /** TERRACOTTA_WHITE */
    public static final MapColor f_283919_ = new MapColor();

    /**
     * Every constant here is a bare object with no id or colour; the game's each carry a map id
     * and an RGB colour.
     */
    private MapColor() {}
}
