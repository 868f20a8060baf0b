/*
 * Registers the mod's creative tab, which is placed after the vanilla spawn egg tab and uses the
 * powered jukebox as its icon. Both the icon and the item list are suppliers, so the ModBlocks and
 * ModItems holders are only read when the tab is built, after registration. The tab itself only
 * resolves once CREATIVE_MODE_TABS is attached to the mod event bus.
 */
package com.zensano.powerjukebox.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "powerjukebox");

    /**
     * The title key must have a lang entry or the raw key is shown.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.powerjukebox.main"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> new ItemStack(ModBlocks.POWERED_JUKEBOX.get()))
                    .displayItems((params, output) -> {
                        // Items appear in the tab in the order they are accepted. Blocks are
                        // passed as item-likes, so the tab shows their registered block items,
                        // which must exist in ModItems.
                        output.accept(ModBlocks.POWERED_JUKEBOX.get());
                        output.accept(ModBlocks.SPEAKER.get());
                        output.accept(ModBlocks.SIGNAL_EXPANDER.get());
                        output.accept(ModItems.SPEAKER_CONNECTOR.get());
                        output.accept(ModItems.SPEAKER_COVER.get());
                        output.accept(ModItems.AMPLIFIER_UPGRADE.get());
                        output.accept(ModItems.SPEAKER_CAPACITY_UPGRADE.get());
                        output.accept(ModItems.SIGNAL_CAPACITY_UPGRADE.get());
                        output.accept(ModItems.RANGE_UPGRADE.get());
                        // Each upgrade item is listed once, as a single stack, even though it can
                        // stack up to 16.
                        output.accept(ModItems.EFFICIENCY_UPGRADE.get());
                    })
                    .build());
}
