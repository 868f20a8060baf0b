// Stand-in for Minecraft's ItemStack: an item, a count, and a component patch over the item's defaults.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private static final String CUSTOM_DATA = "minecraft:custom_data", CUSTOM_NAME = "minecraft:custom_name";
    @Nullable
    private final Item item;
    private int count;
    // An empty Optional marks a default component the stack has removed.
    private final Map<DataComponentType<?>, Optional<?>> patch = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        // A null item leaves an empty stack in this stub, while the game calls asItem on the
        // argument and so throws on null.
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        // Reads only the item's default size. The game reads the stack's max stack size component,
        // so a size patched onto the stack counts there.
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> patched = patch.get(type);
        if (patched != null) {
            return (T) patched.orElse(null);
        }
        return item == null ? null : (T) item.components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    // Like the game, a value equal to the item's default leaves no patch entry.
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        Object old = get(type);
        Object fallback = item == null ? null : item.components.get(type);
        if (Objects.equals(value, fallback)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
        return (T) old;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (item != null && item.components.containsKey(type)) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return old;
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch));
    }

    // Stand-in simplification: only id, count, custom data and custom name (as plain text) are kept.
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = (CompoundTag) prefix;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag components = new CompoundTag();
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null && patch.containsKey(DataComponents.CUSTOM_DATA)) {
            components.put(CUSTOM_DATA, data.copyTag());
        }
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null && patch.containsKey(DataComponents.CUSTOM_NAME)) {
            components.putString(CUSTOM_NAME, name.getString());
        }
        if (!components.isEmpty()) {
            tag.put("components", components);
        }
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag input) {
        if (!(input instanceof CompoundTag tag)) {
            return Optional.empty();
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) {
            return Optional.empty();
        }
        // Any stored count is accepted in this stub, including zero or negative values. The game's
        // codec limits count to 1 through 99.
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        if (components.contains(CUSTOM_DATA)) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(components.getCompound(CUSTOM_DATA)));
        }
        if (components.contains(CUSTOM_NAME)) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(components.getString(CUSTOM_NAME)));
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
