// Stand-in for the host (Minecraft): holds only what the mod calls.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** A creative inventory tab (nothing shows it here). */
public class CreativeModeTab {
    private CreativeModeTab() {}

    /** Forge's builder for a tab placed in the standard row. */
    public static Builder builder() {
        return new Builder();
    }

    public record ItemDisplayParameters() {}

    @FunctionalInterface
    public interface Output {
        /** accept */
        void m_246326_(Item item);
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        /** title */
        public Builder m_257941_(Component title) {
            // The title, icon and display items are all dropped here; Minecraft's builder keeps
            // them for the tab.
            return this;
        }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            return this;
        }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab();
        }
    }
}
