/*
 * Builds the mod's one creative tab through a deferred register, so the builder runs only when
 * registration happens. The icon supplier and the contents lambda read ModItems.FLASHLIGHT and
 * ModItems.TAB lazily, so loading this class does not load ModItems. The tab lists the items in
 * the order they were added to TAB.
 */
package com.quanevio.mulberry_county.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "mulberry_county");

    /**
     * The contents lambda walks TAB each time it runs and resolves each entry with get(). An item
     * registered without going through ModItems.add never appears here.
     */
    public static final RegistryObject<CreativeModeTab> MULBERRY_COUNTY = TABS.register("mulberry_county",
        () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.mulberry_county.mulberry_county"))
            .m_257737_(() -> new ItemStack(ModItems.FLASHLIGHT.get()))
            .m_257501_((params, output) -> ModItems.TAB.forEach(item -> output.m_246326_(item.get())))
            .m_257652_());

    private ModCreativeTabs() {}
}
