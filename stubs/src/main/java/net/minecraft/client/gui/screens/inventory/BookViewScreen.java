// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Reading a book. */
public class BookViewScreen extends Screen {
    public BookViewScreen(BookAccess bookAccess) {
        super(Component.m_237119_());
    }

    public interface BookAccess {
    }

    /** A written book's pages, from its item's tag. */
    public static class WrittenBookAccess implements BookAccess {
        /**
         * The item is ignored in this stub, so no pages are kept; Minecraft's version reads them
         * from the tag.
         */
        public WrittenBookAccess(ItemStack book) {
        }
    }
}
