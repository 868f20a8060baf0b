// Stand-in for Create's AllBlocks: the few Create blocks the mod's Ponder scenes place, registered with their items.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkBlock;
import com.simibubi.create.content.trains.display.FlapDisplayBlock;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AllBlocks {
    public static final BlockEntry<CogWheelBlock> COGWHEEL =
            register("cogwheel", new CogWheelBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<FlapDisplayBlock> DISPLAY_BOARD =
            register("display_board", new FlapDisplayBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final BlockEntry<DisplayLinkBlock> DISPLAY_LINK =
            register("display_link", new DisplayLinkBlock(BlockBehaviour.Properties.of()));

    private AllBlocks() {
    }

    /**
     * Registers the block and a plain BlockItem as this class loads, where Create registers them
     * through Registrate.
     */
    private static <T extends Block> BlockEntry<T> register(String name, T block) {
        Registry.register(BuiltInRegistries.BLOCK, Create.asResource(name), block);
        Registry.register(BuiltInRegistries.ITEM, Create.asResource(name), new BlockItem(block, new Item.Properties()));
        return new BlockEntry<>(block);
    }

    /**
     * Holds the block itself, unlike Registrate's BlockEntry, which resolves the registered entry.
     */
    public static final class BlockEntry<T extends Block> implements Supplier<T> {
        private final T block;

        BlockEntry(T block) {
            this.block = block;
        }

        @Override
        public T get() {
            return block;
        }

        public BlockState getDefaultState() {
            return block.defaultBlockState();
        }

        public ItemStack asStack() {
            return new ItemStack(block);
        }
    }
}
