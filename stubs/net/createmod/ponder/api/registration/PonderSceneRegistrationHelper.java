// Stand-in for Ponder's scene registration helper: hands each storyboard entry to the index.
package net.createmod.ponder.api.registration;

import java.util.function.Consumer;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public final class PonderSceneRegistrationHelper<T> {
    private final String modId;
    private final Consumer<StoryBoardEntry<T>> sink;

    public PonderSceneRegistrationHelper(String modId, Consumer<StoryBoardEntry<T>> sink) {
        this.modId = modId;
        this.sink = sink;
    }

    public StoryBoardEntry<T> addStoryBoard(T component, ResourceLocation schematicLocation, PonderStoryBoard board) {
        StoryBoardEntry<T> entry = new StoryBoardEntry<>(component, schematicLocation, board);
        sink.accept(entry);
        return entry;
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(modId, (schematic, board) -> {
            for (T component : components) {
                addStoryBoard(component, schematic, board);
            }
        });
    }
}
