package com.quanevio.mulberry_county.entity;

import com.quanevio.mulberry_county.MulberryCounty;

import net.minecraft.resources.ResourceLocation;

/**
 * The roster of apparitions. Each entry is a drawing (one or two frames)
 * plus its pixel size and its height in the world.
 *
 * <p>Width follows from height and the drawing's own aspect. Ordinals double
 * as wire ids, so entries are appended, never inserted.
 */
public enum Apparition {
    /**
     * NONE has no texture, so texture() returns null for it; its 1×1 size keeps aspect() at 1
     * instead of dividing by zero, and width() is 0.
     */
    NONE(null, 1, 1, 0f),
    OLD_MAN_DOOR_IDLE("old_man_door_idle", 165, 395, 1.8f),
    OLD_MAN_AFTER_SMILE("old_man_after_smile", 423, 1024, 1.8f),
    OLD_MAN_CHOKING("old_man_choking", 163, 390, 1.78f),
    OLD_MAN_AFTER_CHOKING("old_man_after_choking", 365, 1024, 2.2f),
    UNKNOWN_FULL_BODY("stalker_twisted_head", 249, 1024, 3.0f),
    UNKNOWN_TREE("unknown_tree", 805, 1024, 1.2f),
    UNKNOWN_WINDOW("unknown_window", 364, 433, 0.95f),
    UNKNOWN_FRONT("unknown_front_appear_in_windows", 683, 1024, 1.6f),
    /** The window drawing shown larger, with an off-centre pivot and a head that turns toward the viewer. */
    UNKNOWN_WINDOW_FACE("unknown_window", 364, 433, 2.2f, 0.6923077f, 0.7575058f),
    TALL_UNKNOWN("tall_unknown_1", "tall_unknown_2", 240, 1024, 3.4f),
    CRAWLER("crawler_1", "crawler_2", 440, 640, 1.9f),
    /**
     * An explicit null second sprite is the same as the one-frame form.
     */
    WINGED("winged_one", null, 360, 1138, 1.9f),
    HALO("halo_one", null, 335, 802, 3.1f),
    CLOSET_PEER("closet_peer", null, 574, 1000, 2.1f),
    CLOSET_BURST("closet_burst_face", null, 681, 1024, 1.6f),
    FIELD_STANDING("field_figure_standing", null, 322, 768, 1.8f),
    FIELD_CHOKING("field_figure_choking", null, 364, 768, 1.8f),
    /**
     * Ids travel as a byte, so past 127 entries an ordinal wraps negative and reads back as NONE.
     */
    FIELD_SPLIT("field_figure_split", null, 273, 768, 2.1f);

    private final ResourceLocation texture;
    private final ResourceLocation texture2;
    private final int pixelWidth;
    private final int pixelHeight;
    private final float height;
    /** Pivot and focus point as fractions of the image; 0.5 by default. */
    private final float pivotU;
    private final float focusV;

    Apparition(String sprite, int pixelWidth, int pixelHeight, float height) {
        this(sprite, null, pixelWidth, pixelHeight, height, 0.5f, 0.5f);
    }

    Apparition(String sprite, String sprite2, int pixelWidth, int pixelHeight, float height) {
        this(sprite, sprite2, pixelWidth, pixelHeight, height, 0.5f, 0.5f);
    }

    Apparition(String sprite, int pixelWidth, int pixelHeight, float height, float pivotU, float focusV) {
        this(sprite, null, pixelWidth, pixelHeight, height, pivotU, focusV);
    }

    Apparition(String sprite, String sprite2, int pixelWidth, int pixelHeight, float height, float pivotU, float focusV) {
        // Sprite names become the path textures/entity/<name>.png.
        this.texture = sprite == null ? null : MulberryCounty.id("textures/entity/" + sprite + ".png");
        this.texture2 = sprite2 == null ? null : MulberryCounty.id("textures/entity/" + sprite2 + ".png");
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        this.height = height;
        this.pivotU = pivotU;
        this.focusV = focusV;
    }

    /** The pivot's horizontal position as a fraction of the image width. */
    public float pivotU() { return pivotU; }

    /** The focus point's vertical position as a fraction of the image height. */
    public float focusV() { return focusV; }

    /**
     * How far the apparition rises in a window: three quarters of its height
     * for the window face, 0.9 for everything else.
     */
    public double windowRise() { return this == UNKNOWN_WINDOW_FACE ? height * 0.75 : 0.9; }

    /** How far the head may turn to meet the player's eye, degrees (0 = fixed facing). */
    public float maxTurnDegrees() { return this == UNKNOWN_WINDOW_FACE ? 40f : 0f; }

    public ResourceLocation texture() { return texture; }

    /** The second frame for 1 if there is one, otherwise the first. */
    public ResourceLocation texture(int frame) {
        // Any frame other than 1, and frame 1 without a second drawing, falls back to the first
        // texture.
        return frame == 1 && texture2 != null ? texture2 : texture;
    }

    /** Whether the drawing has a second animation frame. */
    public boolean hasSecondFrame() { return texture2 != null; }

    /**
     * Example: TALL_UNKNOWN is 240 / 1024 = 0.234375.
     */
    public float aspect() { return (float) pixelWidth / pixelHeight; }

    public float height() { return height; }

    /**
     * Example: TALL_UNKNOWN at 3.4 high is 3.4 × 0.234375 ≈ 0.80 wide.
     */
    public float width() { return height * aspect(); }

    public static Apparition byId(int id) {
        Apparition[] all = values();
        // Out-of-range ids, including negatives from a wrapped byte, give NONE rather than
        // throwing.
        return id >= 0 && id < all.length ? all[id] : NONE;
    }
}
