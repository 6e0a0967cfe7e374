// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.level.material;

/** A block's colour on maps: an index and an RGB value. */
public class MapColor {
    /** NONE */
    public static final MapColor f_283808_ = new MapColor(0, 0x000000);
    /** GRASS */
    public static final MapColor f_283824_ = new MapColor(1, 0x7FB238);
    /** SAND */
    public static final MapColor f_283761_ = new MapColor(2, 0xF7E9A3);
    /** WOOL */
    public static final MapColor f_283930_ = new MapColor(3, 0xC7C7C7);
    /** METAL */
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    /** PLANT */
    public static final MapColor f_283915_ = new MapColor(7, 0x007C00);
    /** SNOW */
    public static final MapColor f_283811_ = new MapColor(8, 0xFFFFFF);
    /** DIRT */
    public static final MapColor f_283762_ = new MapColor(10, 0x976D4D);
    /** STONE */
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);
    /** QUARTZ */
    public static final MapColor f_283942_ = new MapColor(14, 0xFFFCF5);
    /** COLOR_YELLOW */
    public static final MapColor f_283832_ = new MapColor(18, 0xE5E533);
    /** COLOR_BROWN */
    public static final MapColor f_283748_ = new MapColor(26, 0x664C33);
    /** COLOR_RED */
    public static final MapColor f_283913_ = new MapColor(28, 0x993333);
    /** COLOR_BLACK */
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);
    /** GOLD */
    public static final MapColor f_283757_ = new MapColor(30, 0xFAEE4D);
    /** TERRACOTTA_WHITE */
    public static final MapColor f_283919_ = new MapColor(36, 0xD1B1A1);

    /** id */
    public final int f_283805_;
    /** col */
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
