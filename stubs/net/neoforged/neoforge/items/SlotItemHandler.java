// Stand-in for NeoForge's SlotItemHandler: a menu slot backed by an item handler instead of a Container.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks NeoForge's mayPickup override, which tests a simulated extract, so Slot's default applies
 * instead.
 */
public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && itemHandler.isItemValid(index, stack);
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(index);
    }

    @Override
    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(index, stack);
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return itemHandler.getSlotLimit(index);
    }

    // How many of this item the slot could hold, found by a simulated insert so the handler's own limits apply.
    @Override
    public int getMaxStackSize(ItemStack stack) {
        ItemStack current = itemHandler.getStackInSlot(index);
        int maxInput = stack.getMaxStackSize();
        ItemStack remainder = itemHandler.insertItem(index, stack.copyWithCount(maxInput), true);
        return current.getCount() + maxInput - remainder.getCount();
    }

    @Override
    public ItemStack remove(int amount) {
        return itemHandler.extractItem(index, amount, false);
    }
}
