/*
 * Drives the powered jukebox menu through TestWorld. The menu is opened with an empty hand, and
 * the client screen is rendered to check where slots are drawn. Discs and upgrades are then
 * shift-clicked between player and box, including under a smaller upgrade slot count and with a
 * full inventory. Server and client menus are read side by side, and the block entity's upgrade
 * handler is checked directly.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.client.screen.PoweredJukeboxScreen;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;
import com.zensano.powerjukebox.menu.PoweredJukeboxMenu;
import com.zensano.powerjukebox.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.Test;

class MenuTest {
    @Test
    void job10_jukeboxMenu() {
        TestWorld w = new TestWorld();
        BlockPos pos = w.at(0, 0, 0);
        PoweredJukeboxBlockEntity box = w.jukebox(pos, 32);
        Inventory inventory = w.player.getInventory();
        inventory.setItem(9, new ItemStack(Items.MUSIC_DISC_CAT));
        inventory.setItem(10, ModItems.RANGE_UPGRADE.toStack(6));
        inventory.setItem(11, new ItemStack(Items.PAPER));
        inventory.setItem(12, ModItems.EFFICIENCY_UPGRADE.toStack());
        w.use(pos, ItemStack.EMPTY);

        PoweredJukeboxMenu menu = (PoweredJukeboxMenu) w.player.containerMenu;
        PoweredJukeboxMenu client = (PoweredJukeboxMenu) Minecraft.getInstance().player.containerMenu;
        // By index, 0 to 26 are the box's slots, 27 to 32 the six upgrade slots, 33 to 59 the main
        // inventory and 60 to 68 the hotbar. So inventory slot 9 is menu slot 33, and inventory
        // slot 0 is menu slot 60.
        assertEquals(27 + 6 + 27 + 9, menu.slots.size());
        assertEquals(pos, client.getBlockEntity().getBlockPos());
        assertSame(Minecraft.getInstance().level, client.getBlockEntity().getLevel());
        PoweredJukeboxScreen screen = (PoweredJukeboxScreen) Minecraft.getInstance().screen;
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
        screen.render(graphics, 0, 0, 0F);
        // The screen is taken as 384 by 224 and centred; the sampled pixel is 8 in from each
        // slot's corner.
        for (Slot slot : client.slots) {
            // Each slot sits on the inner fill of a frame the screen draws.
            assertEquals(0xFF303537, graphics.getImage().getRGB((screen.width - 384) / 2 + slot.x + 8, (screen.height - 224) / 2 + slot.y + 8));
        }
        assertSame(inventory.getItem(9), menu.getSlot(33).getItem());
        assertSame(inventory.getItem(0), menu.getSlot(60).getItem());

        // Menu slots 33 to 35 hold the disc, six range upgrades and paper. The range stack splits
        // 4 and 2 across the first two upgrade slots, and the paper stays in the inventory.
        menu.clicked(33, 0, ClickType.QUICK_MOVE, w.player);
        menu.clicked(34, 0, ClickType.QUICK_MOVE, w.player);
        menu.clicked(35, 0, ClickType.QUICK_MOVE, w.player);
        assertTrue(box.getItem(0).is(Items.MUSIC_DISC_CAT) && inventory.getItem(9).isEmpty());
        assertEquals(4, box.getUpgrades().getStackInSlot(0).getCount());
        assertEquals(2, box.getUpgrades().getStackInSlot(1).getCount());
        assertTrue(inventory.getItem(10).isEmpty() && inventory.getItem(11).is(Items.PAPER));
        assertFalse(client.getSlot(1).mayPlace(new ItemStack(Items.PAPER)));
        // With only two upgrade slots allowed, and both already holding range upgrades, the
        // efficiency upgrade in menu slot 36 has nowhere to go. The finally restores the setting
        // even if the check fails.
        int slots = PowerJukeboxServerConfig.UPGRADE_SLOT_COUNT.get();
        PowerJukeboxServerConfig.UPGRADE_SLOT_COUNT.set(2);
        try {
            menu.clicked(36, 0, ClickType.QUICK_MOVE, w.player);
            assertTrue(inventory.getItem(12).is(ModItems.EFFICIENCY_UPGRADE.get()));
        } finally {
            PowerJukeboxServerConfig.UPGRADE_SLOT_COUNT.set(slots);
        }
        menu.clicked(36, 0, ClickType.QUICK_MOVE, w.player);
        assertTrue(box.getUpgrades().getStackInSlot(2).is(ModItems.EFFICIENCY_UPGRADE.get()));

        // Shifting the disc out of box slot 0 lands it in inventory slot 8, the last hotbar slot.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, w.player);
        assertTrue(box.getItem(0).isEmpty());
        assertTrue(inventory.getItem(8).is(Items.MUSIC_DISC_CAT));

        // Room for one of the two upgrades: the one left behind reaches the jukebox's handler, which
        // updates the client (the tick first runs the jukebox's load, which updates it anyway).
        w.tick(1);
        // Inventory slot 0 gets 15 range upgrades against a stack limit of 16, and every other
        // slot gets full paper. So moving the two upgrades out of menu slot 28 leaves one in the
        // box.
        for (int i = 0; i < 36; i++) {
            inventory.setItem(i, i == 0 ? ModItems.RANGE_UPGRADE.toStack(15) : new ItemStack(Items.PAPER, 64));
        }
        menu.clicked(28, 0, ClickType.QUICK_MOVE, w.player);
        w.tick(2);
        assertEquals(16, inventory.getItem(0).getCount());
        assertEquals(1, client.getBlockEntity().getUpgrades().getStackInSlot(1).getCount());

        assertTrue(menu.stillValid(w.player));
        // Once the block is gone, the menu is no longer valid for the player.
        w.level.destroyBlock(pos, false);
        assertFalse(menu.stillValid(w.player));
    }
}
