// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Reading a book. */
public class BookViewScreen extends Screen {
    private final BookAccess bookAccess;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.m_237119_());
        this.bookAccess = bookAccess;
    }

    public interface BookAccess {
    }

    /** A written book's pages, from its item's tag. */
    public static class WrittenBookAccess implements BookAccess {
        private final ItemStack book;

        public WrittenBookAccess(ItemStack book) {
            this.book = book;
        }
    }
}
