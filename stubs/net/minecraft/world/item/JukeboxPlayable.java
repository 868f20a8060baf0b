// Stand-in for Minecraft's JukeboxPlayable component: the song a disc plays.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

/**
 * Holds only a key, unlike the game's holder and tooltip flag.
 */
public record JukeboxPlayable(ResourceKey<JukeboxSong> song) {
}
