// Stand-in for Ponder's MultiSceneBuilder: adds each storyboard to several components; paths are in the plugin's namespace.
package net.createmod.ponder.api.registration;

import java.util.function.BiConsumer;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public final class MultiSceneBuilder {
    private final String modId;
    private final BiConsumer<ResourceLocation, PonderStoryBoard> adder;

    MultiSceneBuilder(String modId, BiConsumer<ResourceLocation, PonderStoryBoard> adder) {
        this.modId = modId;
        this.adder = adder;
    }

    public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard board) {
        adder.accept(ResourceLocation.fromNamespaceAndPath(modId, schematicPath), board);
        return this;
    }
}
