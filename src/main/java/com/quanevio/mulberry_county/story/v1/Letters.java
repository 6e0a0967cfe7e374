/*
 * Builds the story's written books as item stacks. Each page is a JSON text component that points
 * at the translation key book.mulberry_county.<name>.<index>, and the display name uses
 * <name>.title. The kind is stored in the mulberry_county_story tag, which isLetter checks through
 * StoryItems; the other factories pass fixed kinds, names, authors and page counts to book.
 */
package com.quanevio.mulberry_county.story.v1;

import com.quanevio.mulberry_county.story.StoryItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The story's written books: letters and notes whose pages and titles are
 * translation keys, tagged with their kind.
 */
public final class Letters {

    public static final String LETTER = "letter";
    public static final String CHRIS_NOTE = "chris_note";
    public static final String SHERIFF_NOTE = "sheriff_note";
    public static final String LOGBOOK = "logbook";
    public static final String NOTES = "notes";

    private Letters() {}

    /**
     * For n pages this makes keys .0 through .(n−1); 0 pages gives an empty list. The title is
     * stored as the literal string given, and the display name is set to non-italic.
     */
    public static ItemStack book(String kind, String name, String titleKey, String author, int pages) {
        ItemStack stack = new ItemStack(Items.f_42615_);
        CompoundTag tag = stack.m_41784_();
        ListTag list = new ListTag();
        for (int i = 0; i < pages; i++) {
            list.add(StringTag.m_129297_("{\"translate\":\"book.mulberry_county." + name + "." + i + "\"}"));
        }
        tag.m_128365_("pages", list);
        tag.m_128359_("title", titleKey);
        tag.m_128359_("author", author);
        tag.m_128379_("resolved", true);
        tag.m_128359_("mulberry_county_story", kind);
        CompoundTag display = stack.m_41698_("display");
        display.m_128359_("Name", "{\"translate\":\"book.mulberry_county." + name + ".title\",\"italic\":false}");
        return stack;
    }

    public static ItemStack letter(int day) {
        // Clamps the day to 2..6, so day 1 gives letter2 and day 9 gives letter6. Letters 4 and 6
        // have "?" as author, and letter 5 is the only one with two pages.
        int n = Math.max(2, Math.min(6, day));
        return book(LETTER, "letter" + n, "Letter",
                n == 4 || n == 6 ? "?" : "Mulberry County", n == 5 ? 2 : 1);
    }

    public static boolean isLetter(ItemStack stack) {
        return StoryItems.isStoryBook(stack, LETTER);
    }

    public static ItemStack chrisNote() {
        return book(CHRIS_NOTE, CHRIS_NOTE, "Note", "Chris", 1);
    }

    public static ItemStack sheriffNote() {
        return book(SHERIFF_NOTE, SHERIFF_NOTE, "Notice", "Sheriff's Office", 1);
    }

    /** The deputy's logbook — three pages. */
    public static ItemStack logbook() {
        return book(LOGBOOK, LOGBOOK, "Logbook", "Deputy Harlan", 3);
    }

    /** The field notes — three pages. */
    public static ItemStack notes() {
        return book(NOTES, NOTES, "Field Notes", "Dr. ????", 3);
    }
}
