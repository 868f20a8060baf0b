// Stand-in for Minecraft's SoundManager: keeps the sounds it is given, opens their streams and ticks them; no audio is played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public final class SoundManager {
    private final List<SoundInstance> active = new ArrayList<>();
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    private final Map<SoundInstance, CompletableFuture<AudioStream>> streams = new HashMap<>();

    public void play(SoundInstance sound) {
        // As in the engine: a silent sound starts only if it may, and a stopped one never does.
        if (sound.getVolume() == 0.0F && !sound.canStartSilent()
                || sound instanceof TickableSoundInstance tickable && tickable.isStopped()) {
            return;
        }
        active.add(sound);
        // The engine streams every sound here, through the instance's own hook (NeoForge's getStream).
        streams.put(sound, sound.getStream(soundBuffers, new Sound(sound.getLocation()), false));
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    // Host: one engine tick.
    public void tick() {
        for (SoundInstance sound : List.copyOf(active)) {
            // Non-tickable sounds stay active until stop() here; Minecraft's engine also drops
            // them when playback ends.
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    active.remove(sound);
                }
            }
        }
    }

    // Host read: the playing sounds in start order.
    public List<SoundInstance> getActiveSounds() {
        return Collections.unmodifiableList(active);
    }

    // Host: the sound files the engine opens streams from.
    public SoundBufferLibrary getSoundBuffers() {
        return soundBuffers;
    }

    // Host read: the stream the engine opened when it played the sound, or null if it never did.
    public CompletableFuture<AudioStream> getOpenedStream(SoundInstance sound) {
        return streams.get(sound);
    }
}
