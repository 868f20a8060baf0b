// Stand-in for Minecraft's Style: a text colour (RGB or null) and the bold/italic flags.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public record Style(@Nullable Integer getColor, boolean isBold, boolean isItalic) {
    public static final Style EMPTY = new Style(null, false, false);

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case RESET -> EMPTY;
            case BOLD -> new Style(getColor, true, isItalic);
            case ITALIC -> new Style(getColor, isBold, true);
            default -> format.isColor() ? new Style(format.getColor(), isBold, isItalic) : this;
        };
    }
}
