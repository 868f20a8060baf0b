// Stand-in for Minecraft's SoundInstance (with NeoForge's stream hook): what the sound engine asks of a sound.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    default boolean canStartSilent() {
        return false;
    }

    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return soundBuffers.getStream(sound.getPath(), looping);
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
