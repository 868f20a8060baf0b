// Stand-in for Minecraft's ChatFormatting: the text colours and formats the mod uses.
package net.minecraft;

/**
 * Ordinals differ from Minecraft's; the constants hold no colour or code.
 */
public enum ChatFormatting {
    GRAY, DARK_GRAY, GREEN, AQUA, RED, GOLD, ITALIC
}
