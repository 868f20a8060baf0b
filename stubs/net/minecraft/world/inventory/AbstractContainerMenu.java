// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and the shift-click (quick move) logic.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void removed(Player player) {
    }

    // Only shift-click is modelled: it repeats while the slot still holds more of what moved.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The button is ignored here; the game takes a quick move only for button 0 or 1.
        if (clickType != ClickType.QUICK_MOVE || slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (!slot.mayPickup(player)) {
            return;
        }
        ItemStack moved = quickMoveStack(player, slotId);
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
            moved = quickMoveStack(player, slotId);
        }
    }

    // Moves as much of stack as fits into slots [start, end): first onto matching stacks,
    // then into the first empty slot that accepts it. Returns whether anything moved.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack held = slot.getItem();
                // This stub checks mayPlace on both passes, where the game checks it only when
                // filling an empty slot and merges onto matching stacks only for stackable items.
                if (!slot.mayPlace(stack)) {
                    continue;
                }
                if (pass == 0 && !held.isEmpty() && ItemStack.isSameItemSameComponents(stack, held)) {
                    int room = Math.min(stack.getCount(), slot.getMaxStackSize(held) - held.getCount());
                    if (room > 0) {
                        slot.set(held.copyWithCount(held.getCount() + room));
                        stack.shrink(room);
                        moved = true;
                    }
                } else if (pass == 1 && held.isEmpty()) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    return true;
                }
            }
        }
        return moved;
    }
}
