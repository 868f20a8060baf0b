// Stand-in for Minecraft's NbtUtils: block states to and from {Name, Properties} tags.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag properties = new CompoundTag();
        state.getProperties().forEach(property -> properties.putString(property.getName(), valueName(state, property)));
        if (!properties.isEmpty()) {
            tag.put("Properties", properties);
        }
        return tag;
    }

    // Unknown blocks read as air; unknown properties or values keep the default.
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        BlockState state = id == null ? null : blocks.get(ResourceKey.create(Registries.BLOCK, id))
                .map(block -> block.value().defaultBlockState()).orElse(null);
        if (state == null) {
            return Blocks.AIR.defaultBlockState();
        }
        CompoundTag properties = tag.getCompound("Properties");
        for (Property<?> property : state.getProperties()) {
            if (properties.contains(property.getName(), Tag.TAG_STRING)) {
                state = withValue(state, property, properties.getString(property.getName()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        // An unknown value keeps the state silently, where Minecraft's NbtUtils also keeps it but
        // logs a warning.
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
