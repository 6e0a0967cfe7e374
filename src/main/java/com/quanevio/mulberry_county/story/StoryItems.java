/*
 * Builds the item stacks the story gives players and recognizes them again later. Each story book
 * gets a string under the MARKER key in its compound tag, naming its kind. isStoryBook first
 * checks the stack's item type and then compares that marker, so a book is recognized only through
 * the tag written by these factories.
 */
package com.quanevio.mulberry_county.story;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Props the story hands out. Story books carry a marker tag naming their kind,
 * which {@link #isStoryBook} checks.
 */
public final class StoryItems {
    public static final String MARKER = "mulberry_county_story";
    public static final String KEEP_BOOK = "keep";

    /** The final book and its two pages. */
    public static final String FINAL_BOOK = "final";
    public static final String FINAL_PAGE_1 = "You should have ran...";
    public static final String FINAL_PAGE_2 = "Its Too Late";

    public static final String MAZE_BOOK = "maze";

    private StoryItems() {
    }

    /**
     * A fresh stack of 64 on every call, so callers may change or hand it out freely.
     */
    public static ItemStack planks() {
        return new ItemStack(Items.f_42647_, 64);
    }

    /**
     * The book is blank apart from the MARKER tag; it is the same item type that isStoryBook
     * checks first.
     */
    public static ItemStack keepBook() {
        ItemStack stack = new ItemStack(Items.f_42614_);
        stack.m_41784_().m_128359_(MARKER, KEEP_BOOK);
        return stack;
    }

    public static ItemStack finalBook() {
        ItemStack stack = new ItemStack(Items.f_42614_);
        // The pages are stored as plain strings, one list entry per page, in the order they are
        // added.
        CompoundTag tag = stack.m_41784_();
        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_(FINAL_PAGE_1));
        pages.add(StringTag.m_129297_(FINAL_PAGE_2));
        tag.m_128365_("pages", pages);
        tag.m_128359_(MARKER, FINAL_BOOK);
        return stack;
    }

    /**
     * A pre-written, resolved book whose single page is a translatable text
     * component.
     */
    public static ItemStack mazeBook() {
        ItemStack stack = new ItemStack(Items.f_42615_);
        CompoundTag tag = stack.m_41784_();
        ListTag pages = new ListTag();
        // This page holds a JSON text component rather than plain text; with MAZE_BOOK it names
        // the key book.mulberry_county.maze.page.
        pages.add(StringTag.m_129297_(
                "{\"translate\":\"book.mulberry_county." + MAZE_BOOK + ".page\"}"));
        tag.m_128365_("pages", pages);
        tag.m_128359_("title", "...");
        tag.m_128359_("author", "?");
        tag.m_128379_("resolved", true);
        tag.m_128359_(MARKER, MAZE_BOOK);
        return stack;
    }

    /**
     * Either of the two book item types used above passes the type check. A stack without a tag,
     * or one whose marker differs from kind, returns false.
     */
    public static boolean isStoryBook(ItemStack stack, String kind) {
        if (!stack.m_150930_(Items.f_42614_) && !stack.m_150930_(Items.f_42615_)) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        return tag != null && kind.equals(tag.m_128461_(MARKER));
    }
}
