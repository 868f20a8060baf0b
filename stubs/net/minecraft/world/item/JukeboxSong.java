// Stand-in for Minecraft's JukeboxSong: a disc's sound, description and length.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds, int comparatorOutput) {
    public int lengthInTicks() {
        return Mth.ceil(lengthInSeconds * 20.0F);
    }

    // A one-second grace period past the length, as the game allows.
    public boolean hasFinished(long ticks) {
        return ticks >= lengthInTicks() + 20;
    }

    public static Optional<Holder<JukeboxSong>> fromStack(HolderLookup.Provider registries, ItemStack stack) {
        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null) {
            return Optional.empty();
        }
        HolderLookup.RegistryLookup<JukeboxSong> songs = registries.lookupOrThrow(Registries.JUKEBOX_SONG);
        return songs.get(playable.song()).map(holder -> holder);
    }
}
