package com.zensano.powerjukebox.api;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;

/**
 * Plays one kind of disc for the powered jukebox. Outputs are the block positions the sound comes
 * from: the jukebox itself when it has no speakers, otherwise its enabled speakers.
 */
public interface DiscPlaybackAdapter {
    /**
     * Adapters in the "powerjukebox" namespace are always usable; any other namespace needs the
     * dynamic adapter API enabled in the server config.
     */
    ResourceLocation id();

    /**
     * Lookup takes the first usable adapter that returns true, so an earlier adapter shadows later
     * ones for the same stack.
     */
    boolean supports(ItemStack stack);

    /**
     * Zero or less means the stack cannot be timed, and the jukebox skips it.
     */
    long durationTicks(ItemStack stack, ServerLevel level);

    /**
     * Adapters that play their own audio have no jukebox song to sync to clients.
     */
    default Optional<ResourceKey<JukeboxSong>> jukeboxSong(ItemStack stack, ServerLevel level) {
        return Optional.empty();
    }

    /**
     * offsetTicks is passed along with the outputs for the stack being started.
     */
    boolean startOutputs(ServerLevel level, BlockPos source, List<BlockPos> outputs, ItemStack stack, long offsetTicks);

    void stopOutputs(ServerLevel level, BlockPos source, List<BlockPos> outputs, ItemStack stack);
}
