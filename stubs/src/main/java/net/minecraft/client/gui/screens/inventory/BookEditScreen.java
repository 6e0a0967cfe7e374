// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Editing a writable book held in a hand. */
public class BookEditScreen extends Screen {
    public BookEditScreen(Player owner, ItemStack book, InteractionHand hand) {
        // The owner, book and hand are ignored in this stub; Minecraft's screen reads the book's
        // pages from them.
        super(Component.m_237119_());
    }
}
