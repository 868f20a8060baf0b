// Stand-in for Minecraft's TooltipFlag: the tooltip options handed to appendHoverText.
package net.minecraft.world.item;

/**
 * Empty here; the game's flag answers isAdvanced and isCreative.
 */
public interface TooltipFlag {
}
