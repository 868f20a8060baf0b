// Stand-in for Minecraft's NarrationElementOutput: receives the parts a narrator would read out.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
