// Stand-in for Create's AllItems: only the wrench, registered as create:wrench.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AllItems {
    /**
     * Registered directly when this class loads; Create registers its wrench through Registrate.
     */
    public static final ItemEntry<WrenchItem> WRENCH = new ItemEntry<>(Registry.register(BuiltInRegistries.ITEM,
            Create.asResource("wrench"), new WrenchItem(new Item.Properties().stacksTo(1))));

    private AllItems() {
    }

    public static final class ItemEntry<T extends Item> implements Supplier<T> {
        private final T item;

        ItemEntry(T item) {
            this.item = item;
        }

        @Override
        public T get() {
            return item;
        }

        public ItemStack asStack() {
            return new ItemStack(item);
        }
    }
}
