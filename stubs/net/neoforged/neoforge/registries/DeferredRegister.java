// Stand-in for NeoForge's DeferredRegister: collects entry suppliers and registers them when its RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

/**
 * Lacks getEntries, unlike NeoForge's DeferredRegister, which exposes the holders it has
 * collected.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
        // Stands in for NewRegistryEvent: a registry the game does not have is added after the built-in ones.
        if (BuiltInRegistries.REGISTRY.get(registryKey.location()) == null) {
            Registry.register((Registry) BuiltInRegistries.REGISTRY, registryKey.location(), new MappedRegistry<>(registryKey));
        }
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register " + name + " after the RegisterEvent fired");
        }
        DeferredHolder<T, I> holder = (DeferredHolder<T, I>) createHolder(
                ResourceKey.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name)));
        if (entries.putIfAbsent(holder, supplier) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return holder;
    }

    protected DeferredHolder<T, ? extends T> createHolder(ResourceKey<T> key) {
        return DeferredHolder.create(key);
    }

    /**
     * A second call just adds another listener, unlike NeoForge, which throws
     * IllegalStateException when registered to a bus twice.
     */
    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        seenRegisterEvent = true;
        Registry<T> registry = (Registry<T>) event.getRegistry();
        // In order, so a later supplier may use an entry registered before it.
        entries.forEach((holder, supplier) -> Registry.register(registry, holder.getId(), supplier.get()));
    }

    /**
     * Offers only register, unlike NeoForge, whose Items also has helpers such as
     * registerSimpleItem.
     */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.register(name, supplier);
        }

        @Override
        protected DeferredHolder<Item, ? extends Item> createHolder(ResourceKey<Item> key) {
            return new DeferredItem<>(key);
        }
    }

    /**
     * Offers only register, unlike NeoForge, whose Blocks also has helpers such as
     * registerSimpleBlock.
     */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> supplier) {
            return (DeferredBlock<B>) super.register(name, supplier);
        }

        @Override
        protected DeferredHolder<Block, ? extends Block> createHolder(ResourceKey<Block> key) {
            return new DeferredBlock<>(key);
        }
    }
}
