// Stand-in for Minecraft's Sound: one sound file of a sound event, found at sounds/<path>.ogg.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public final class Sound {
    private final ResourceLocation location;

    public Sound(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public ResourceLocation getPath() {
        return ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }
}
