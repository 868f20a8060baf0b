// Stand-in for Ponder's storyboard entry: one scene attached to one component.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public record StoryBoardEntry<T>(T component, ResourceLocation schematicLocation, PonderStoryBoard board) {
}
