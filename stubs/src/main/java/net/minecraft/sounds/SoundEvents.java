// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod plays, each with its own id under minecraft. */
public class SoundEvents {
    public static final SoundEvent f_11713_ = vanilla("item.book.page_turn");
    public static final SoundEvent f_11765_ = vanilla("block.bubble_column.upwards_inside");
    public static final SoundEvent f_11872_ = vanilla("block.fence_gate.close");
    public static final SoundEvent f_11873_ = vanilla("block.fence_gate.open");
    public static final SoundEvent f_11877_ = vanilla("entity.egg.throw");
    public static final SoundEvent f_11912_ = vanilla("entity.generic.eat");
    public static final SoundEvent f_11983_ = vanilla("block.glass.break");
    public static final SoundEvent f_11992_ = vanilla("block.grass.step");
    public static final SoundEvent f_12011_ = vanilla("block.iron_trapdoor.close");
    public static final SoundEvent f_12012_ = vanilla("block.iron_trapdoor.open");
    public static final SoundEvent f_12056_ = vanilla("block.iron_door.open");
    public static final SoundEvent f_12088_ = vanilla("block.lever.click");
    public static final SoundEvent f_12230_ = vanilla("entity.phantom.flap");
    public static final SoundEvent f_12321_ = vanilla("entity.player.burp");
    public static final SoundEvent f_12388_ = vanilla("entity.slime.squish");
    public static final SoundEvent f_12443_ = vanilla("block.stone_button.click_off");
    public static final SoundEvent f_12444_ = vanilla("block.stone_button.click_on");
    public static final SoundEvent f_12599_ = vanilla("entity.spider.step");
    public static final SoundEvent f_12601_ = vanilla("entity.zombie.attack_wooden_door");
    public static final SoundEvent f_12626_ = vanilla("block.wooden_door.close");
    public static final SoundEvent f_12627_ = vanilla("block.wooden_door.open");
    public static final SoundEvent f_12628_ = vanilla("block.wooden_trapdoor.close");
    public static final SoundEvent f_12632_ = vanilla("block.wooden_button.click_on");
    public static final SoundEvent f_256961_ = vanilla("block.chiseled_bookshelf.insert");

    /**
     * Only builds the event, while the game's own SoundEvents also registers each one in the
     * built-in sound event registry under its id; this stub adds none of these events to any
     * registry.
     */
    private static SoundEvent vanilla(String path) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
