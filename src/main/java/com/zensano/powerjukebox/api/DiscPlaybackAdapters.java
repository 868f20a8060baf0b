/*
 * Keeps one static, ordered list of playback adapters, seeded with the vanilla adapter. Lookups by
 * stack or by id filter the list first through isAllowed and then by the adapter's own test, and
 * return the first match. Order therefore decides which adapter wins when several support a stack.
 */
package com.zensano.powerjukebox.api;

import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;

/**
 * The Adapter API: every adapter that can play a disc, asked in registration order with the
 * built-in vanilla adapter first.
 */
public final class DiscPlaybackAdapters {
    /**
     * A copy-on-write list lets register run while lookup streams iterate; each stream sees a
     * snapshot.
     */
    private static final List<DiscPlaybackAdapter> ADAPTERS = new CopyOnWriteArrayList<>(List.of(new VanillaDiscAdapter()));

    private DiscPlaybackAdapters() {
    }

    /**
     * Ids are not checked for duplicates, so byId returns the earliest adapter with a given id.
     */
    public static void register(DiscPlaybackAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static Optional<DiscPlaybackAdapter> find(ItemStack stack) {
        // An empty stack returns without asking any adapter.
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        return ADAPTERS.stream().filter(DiscPlaybackAdapters::isAllowed).filter(adapter -> adapter.supports(stack)).findFirst();
    }

    public static boolean canPlay(ItemStack stack) {
        return find(stack).isPresent();
    }

    public static Optional<DiscPlaybackAdapter> byId(ResourceLocation id) {
        // Also filtered, so an id whose adapter is currently disallowed resolves to empty.
        return ADAPTERS.stream().filter(DiscPlaybackAdapters::isAllowed).filter(adapter -> adapter.id().equals(id)).findFirst();
    }

    /**
     * Read at lookup time, since configs load after the adapters register.
     */
    private static boolean isAllowed(DiscPlaybackAdapter adapter) {
        // For example, powerjukebox:vanilla always passes, while an adapter with id othermod:x is
        // skipped whenever the config value is false.
        return "powerjukebox".equals(adapter.id().getNamespace())
                || PowerJukeboxServerConfig.DYNAMIC_ADAPTER_API_ENABLED.get();
    }

    /**
     * Vanilla discs need no outputs of their own: clients play the song that the jukebox and its
     * speakers sync to them.
     */
    private static final class VanillaDiscAdapter implements DiscPlaybackAdapter {
        /**
         * Its powerjukebox namespace keeps it allowed regardless of config.
         */
        private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("powerjukebox", "vanilla");

        @Override
        public ResourceLocation id() {
            return ID;
        }

        @Override
        public boolean supports(ItemStack stack) {
            // Any stack carrying the jukebox-playable component is accepted, including non-disc
            // items.
            return stack.has(DataComponents.JUKEBOX_PLAYABLE);
        }

        @Override
        public long durationTicks(ItemStack stack, ServerLevel level) {
            // Yields 0 when the song does not resolve in this level's registries, which the
            // interface treats as untimeable.
            return JukeboxSong.fromStack(level.registryAccess(), stack).map(song -> (long) song.value().lengthInTicks()).orElse(0L);
        }

        @Override
        public Optional<ResourceKey<JukeboxSong>> jukeboxSong(ItemStack stack, ServerLevel level) {
            // A song holder that has no registry key also gives empty here.
            return JukeboxSong.fromStack(level.registryAccess(), stack).flatMap(Holder::unwrapKey);
        }

        @Override
        public boolean startOutputs(ServerLevel level, BlockPos source, List<BlockPos> outputs, ItemStack stack, long offsetTicks) {
            // Reports success without acting, since clients play the synced song.
            return true;
        }

        @Override
        public void stopOutputs(ServerLevel level, BlockPos source, List<BlockPos> outputs, ItemStack stack) {
        }
    }
}
