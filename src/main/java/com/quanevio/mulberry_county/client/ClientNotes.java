/*
 * Builds a written-book item stack that exists only in memory and opens it in the vanilla book
 * viewer. Each page is a translatable component serialised to JSON, so the text is translated on
 * the client when it is displayed. Title and author are empty.
 */
package com.quanevio.mulberry_county.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Opens a read-only book whose pages are the translation keys {@code prefix.0 .. prefix.(count-1)}. */
@OnlyIn(Dist.CLIENT)
public final class ClientNotes {
    private ClientNotes() {}

    public static void open(String prefix, int count) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();

        ListTag pages = new ListTag();
        // With a count of zero or less the loop never runs and the book has no pages. With prefix
        // "note" and count 3 the pages are note.0, note.1 and note.2.
        for (int i = 0; i < count; i++) {
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                    Component.m_237115_(prefix + "." + i))));
        }
        tag.m_128365_("pages", pages);
        tag.m_128359_("title", "");
        tag.m_128359_("author", "");
        // Marks the page components as already resolved.
        tag.m_128379_("resolved", true);

        // The stack goes into no inventory. It lives only as long as this screen, which replaces
        // any screen already open.
        Minecraft.m_91087_().m_91152_(
                new BookViewScreen(new BookViewScreen.WrittenBookAccess(book)));
    }
}
