// Stand-in for Minecraft's NarratedElementType: the kind of a narrated part.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
