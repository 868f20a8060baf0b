/*
 * Registers the jukebox menu type. IMenuTypeExtension.create lets the constructor also read extra
 * data sent from the server when the menu opens. MENUS must be attached to the mod event bus
 * before the holder resolves.
 */
package com.zensano.powerjukebox.registry;

import com.zensano.powerjukebox.menu.PoweredJukeboxMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {

    public static final DeferredRegister<MenuType<?>>
            MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "powerjukebox");

    public static final DeferredHolder<MenuType<?>, MenuType<PoweredJukeboxMenu>> POWERED_JUKEBOX = MENUS.register(
            "powered_jukebox",
            () -> IMenuTypeExtension.create(PoweredJukeboxMenu::new)
    );
}
