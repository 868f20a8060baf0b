// Stand-in for Minecraft's JukeboxSongs: keys and values of a few vanilla discs' songs.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class JukeboxSongs {
    public static final ResourceKey<JukeboxSong> THIRTEEN = key("13");
    public static final ResourceKey<JukeboxSong> CAT = key("cat");
    public static final ResourceKey<JukeboxSong> BLOCKS = key("blocks");
    public static final ResourceKey<JukeboxSong> CHIRP = key("chirp");
    public static final ResourceKey<JukeboxSong> MELLOHI = key("mellohi");
    public static final ResourceKey<JukeboxSong> PIGSTEP = key("pigstep");
    private static boolean bootstrapped;

    private JukeboxSongs() {
    }

    private static ResourceKey<JukeboxSong> key(String id) {
        return ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.withDefaultNamespace(id));
    }

    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        register(THIRTEEN, "C418 - 13", 178, 1);
        register(CAT, "C418 - cat", 185, 2);
        register(BLOCKS, "C418 - blocks", 345, 3);
        register(CHIRP, "C418 - chirp", 185, 4);
        register(MELLOHI, "C418 - mellohi", 96, 7);
        register(PIGSTEP, "Lena Raine - Pigstep", 149, 13);
    }

    private static void register(ResourceKey<JukeboxSong> key, String description, float seconds, int comparatorOutput) {
        SoundEvent sound = SoundEvent.createVariableRangeEvent(
                ResourceLocation.withDefaultNamespace("music_disc." + key.location().getPath()));
        // The game loads songs into a data-driven registry rather than a built-in one. It also
        // gives each song a translatable description, not literal text.
        Registry.register(BuiltInRegistries.JUKEBOX_SONG, key.location(),
                new JukeboxSong(Holder.direct(sound), Component.literal(description), seconds, comparatorOutput));
    }
}
