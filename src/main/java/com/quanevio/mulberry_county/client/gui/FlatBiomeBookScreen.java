package com.quanevio.mulberry_county.client.gui;

import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Vanilla's book editing GUI (page turning, the lot), except that it doesn't
 * pause the game.
 */
@OnlyIn(Dist.CLIENT)
public class FlatBiomeBookScreen extends BookEditScreen {

    public FlatBiomeBookScreen(Player owner,
                               ItemStack book,
                               InteractionHand hand) {
        // Passes everything straight to the parent. The only change is the m_7043_ override below,
        // which returns false.
        super(owner, book, hand);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
