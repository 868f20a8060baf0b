// Stand-in for Minecraft's Font: fixed metrics of 6 pixels a character and 9 a line, no glyph data.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /**
     * Cuts at whole 6-pixel characters: 20 pixels keeps 3.
     */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.clamp(maxWidth / 6, 0, text.length()));
    }
}
