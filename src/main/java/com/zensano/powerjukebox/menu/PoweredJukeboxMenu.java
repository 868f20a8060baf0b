package com.zensano.powerjukebox.menu;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.registry.ModMenus;
import com.zensano.powerjukebox.upgrade.JukeboxUpgradeItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Slot order: 27 disc slots, 6 upgrade slots, then the player's inventory and hotbar, at the
 * places PoweredJukeboxScreen draws their frames.
 */
public final class PoweredJukeboxMenu extends AbstractContainerMenu {
    private static final int DISC_SLOTS = 27;
    /**
     * With 6 upgrade slots: discs are 0–26, upgrades 27–32, player inventory 33–59 and hotbar
     * 60–68.
     */
    private static final int PLAYER_SLOTS_START = DISC_SLOTS + PoweredJukeboxBlockEntity.UPGRADE_SLOT_COUNT;

    private final PoweredJukeboxBlockEntity blockEntity;

    /**
     * Client side: the buffer holds the jukebox position that the server opened the menu with.
     */
    public PoweredJukeboxMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        this(id, inventory, (PoweredJukeboxBlockEntity) inventory.player.level().getBlockEntity(buf.readBlockPos()),
                inventory.player);
    }

    public PoweredJukeboxMenu(int id, Inventory inventory, PoweredJukeboxBlockEntity blockEntity, Player player) {
        super(ModMenus.POWERED_JUKEBOX.get(), id);
        this.blockEntity = blockEntity;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Handler index runs row by row: row 2, column 8 is slot 26 at x = 112 + 8 * 18 =
                // 256.
                addSlot(new SlotItemHandler(blockEntity.getInventory(), column + row * 9, 112 + column * 18, 42 + row * 18));
            }
        }
        for (int slot = 0; slot < PoweredJukeboxBlockEntity.UPGRADE_SLOT_COUNT; slot++) {
            // Three upgrade slots per row: slot 4 sits at x = 307 + 18 = 325, y = 161 + 18 = 179.
            addSlot(new SlotItemHandler(blockEntity.getUpgrades(), slot, 307 + (slot % 3) * 18, 161 + (slot / 3) * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9–35 are the main rows; indices 0–8 are the hotbar, added
                // below.
                addSlot(new Slot(inventory, column + row * 9 + 9, 112 + column * 18, 147 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 112 + column * 18, 205));
        }
    }

    public PoweredJukeboxBlockEntity getBlockEntity() {
        return blockEntity;
    }

    /**
     * Upgrades go to the upgrade slots and anything else to the disc slots; the slots' handlers
     * refuse what they cannot hold. Jukebox slots empty into the player's inventory.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        if (index < PLAYER_SLOTS_START) {
            // Reverse fill puts stacks from the jukebox into the hotbar end first.
            moved = moveItemStackTo(stack, PLAYER_SLOTS_START, slots.size(), true);
        } else if (stack.getItem() instanceof JukeboxUpgradeItem) {
            moved = moveItemStackTo(stack, DISC_SLOTS, PLAYER_SLOTS_START, false);
        } else {
            moved = moveItemStackTo(stack, 0, DISC_SLOTS, false);
        }
        if (!moved) {
            // Returning empty ends the shift-click loop when nothing moved.
            return ItemStack.EMPTY;
        }
        // Through the slot, so the jukebox's handler hears of a partial move as well.
        slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // A removed jukebox closes the menu even if the player is still in range.
        return !blockEntity.isRemoved() && blockEntity.stillValid(player);
    }
}
