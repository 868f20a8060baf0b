// Stand-in for NeoForge's DeferredBlock: a DeferredHolder for a block, whose item is the block's registered item.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> implements ItemLike {
    protected DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }

    @Override
    public Item asItem() {
        return Item.byBlock(get());
    }

    public ItemStack toStack() {
        return new ItemStack(this);
    }
}
