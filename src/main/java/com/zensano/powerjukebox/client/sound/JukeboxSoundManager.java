/*
 * Keeps at most one client-side sound per stationary jukebox or speaker block, keyed by dimension
 * and block position. Each tick overload decides whether its block should be heard. If not, it
 * stops and forgets any sound for that key; otherwise it hands a freshly built instance to play.
 * play keeps the existing sound when song, playback sequence and engine activity all match, and
 * replaces it otherwise. The static ACTIVE map outlives the block entities, and entries leave it
 * only through stop or replacement.
 */
package com.zensano.powerjukebox.client.sound;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;

public class JukeboxSoundManager {
    /**
     * Holds the sound last started for each source; play and stop find entries through SoundKey's
     * record equality.
     */
    private static final Map<SoundKey, PoweredJukeboxSoundInstance> ACTIVE = new HashMap<>();

    public static void tick(PoweredJukeboxBlockEntity be) {
        var key = new SoundKey(be.getLevel().dimension(), be.getBlockPos());

        // Silent when not playing, when there is no song, when connected speakers carry the audio,
        // or when a moving speaker refreshed from this jukebox in the current or previous game
        // tick.
        if (!be.isPlaying() || be.getCurrentSong() == null || be.hasConnectedSpeakers()
                || MovingSpeakerSoundManager.hasActiveSpeakerFor(be)) {
            stop(key);
            return;
        }

        // A song missing from the client registry, or no client level at all, yields null and also
        // stops the sound.
        SoundEvent soundEvent = getSoundEvent(be.getCurrentSong());
        if (soundEvent == null) {
            stop(key);
            return;
        }

        // A new instance is built on every tick, but play only starts it when the current sound
        // cannot continue; otherwise it goes unused.
        play(key, be.getCurrentSong(), be.getPlaybackSequence(),
                new PoweredJukeboxSoundInstance(be, be.getCurrentSong(), be.getPlaybackSequence(), soundEvent));
    }

    public static void tick(SpeakerBlockEntity speaker) {
        var key = new SoundKey(speaker.getLevel().dimension(), speaker.getBlockPos());

        // Speakers skip the connected-speaker and moving-speaker checks; only their own playing
        // state and song decide.
        if (!speaker.isPlaying() || speaker.getCurrentSong() == null) {
            stop(key);
            return;
        }

        SoundEvent soundEvent = getSoundEvent(speaker.getCurrentSong());
        if (soundEvent == null) {
            stop(key);
            return;
        }

        play(key, speaker.getCurrentSong(), speaker.getPlaybackSequence(), new PoweredJukeboxSoundInstance(speaker,
                speaker.getCurrentSong(), speaker.getPlaybackSequence(), soundEvent));
    }

    private static void play(SoundKey key, ResourceKey<JukeboxSong> song, long playbackSequence,
            PoweredJukeboxSoundInstance sound) {
        PoweredJukeboxSoundInstance active = ACTIVE.get(key);

        // Same song and same sequence means the current sound continues while the sound manager
        // still plays it (it does not after a rejoin); a new sequence restarts even an identical song.
        if (active != null && active.matches(song, playbackSequence)
                && Minecraft.getInstance().getSoundManager().isActive(active)) {
            return;
        }

        // The old sound is force-stopped first so it cannot keep playing once the map no longer
        // tracks it.
        if (active != null) {
            active.forceStop();
            ACTIVE.remove(key);
        }

        ACTIVE.put(key, sound);
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    /**
     * An unknown song key gives null, but lookupOrThrow throws if the jukebox song registry itself
     * is absent.
     */
    private static SoundEvent getSoundEvent(ResourceKey<JukeboxSong> song) {
        if (Minecraft.getInstance().level == null) {
            return null;
        }

        return Minecraft.getInstance().level.registryAccess()
                .lookupOrThrow(Registries.JUKEBOX_SONG)
                .get(song)
                .map(holder -> holder.value().soundEvent().value())
                .orElse(null);
    }

    /**
     * Stopping a key with no entry does nothing.
     */
    private static void stop(SoundKey key) {
        PoweredJukeboxSoundInstance sound = ACTIVE.remove(key);

        if (sound != null) {
            sound.forceStop();
        }
    }

    /**
     * Including the dimension keeps equal positions in different dimensions apart.
     */
    private record SoundKey(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
