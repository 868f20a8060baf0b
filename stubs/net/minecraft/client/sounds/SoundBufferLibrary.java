// Stand-in for Minecraft's SoundBufferLibrary: opens audio streams by file path; the host supplies the files.
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class SoundBufferLibrary {
    private final Map<ResourceLocation, Supplier<AudioStream>> files = new HashMap<>();

    // Host: makes a file available at the path.
    public void put(ResourceLocation path, Supplier<AudioStream> opener) {
        files.put(path, opener);
    }

    // Looping would wrap the stream to restart at its end; no caller here loops.
    public CompletableFuture<AudioStream> getStream(ResourceLocation path, boolean looping) {
        Supplier<AudioStream> opener = files.get(path);
        // Opens synchronously; Minecraft opens it on a background executor.
        return opener == null ? CompletableFuture.failedFuture(new FileNotFoundException(path.toString()))
                : CompletableFuture.completedFuture(opener.get());
    }
}
