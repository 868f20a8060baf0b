// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        // One flat array of 41 slots, where the game keeps main, armour and offhand in separate
        // lists; the slot numbers still match the game's.
        super(41);
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? getItem(selected) : ItemStack.EMPTY;
    }

    // Tops up matching stacks (selected slot, offhand, then the main slots) before empty main slots.
    public boolean add(ItemStack stack) {
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            order[i + 2] = i;
        }
        for (int slot : order) {
            ItemStack held = getItem(slot);
            if (stack.isEmpty()) {
                break;
            }
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), limit(held) - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack.split(Math.min(stack.getCount(), limit(stack))));
            }
        }
        return stack.isEmpty();
    }

    private int limit(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    @Override
    public boolean stillValid(Player player) {
        return !this.player.isRemoved() && player.distanceToSqr(this.player.position()) <= 64.0;
    }
}
