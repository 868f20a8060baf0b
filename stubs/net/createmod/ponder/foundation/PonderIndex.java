// Stand-in for Ponder's PonderIndex: keeps plugins; the host's registerAll records their storyboards and tags by component.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.StoryBoardEntry;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<StoryBoardEntry<ResourceLocation>>> SCENES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGS = new LinkedHashMap<>();

    private PonderIndex() {
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    public static List<PonderPlugin> getPlugins() {
        return List.copyOf(PLUGINS);
    }

    // Re-runs every plugin from scratch, as Ponder does on a resource reload.
    public static void registerAll() {
        SCENES.clear();
        TAGS.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new PonderSceneRegistrationHelper<>(plugin.getModId(),
                    entry -> SCENES.computeIfAbsent(entry.component(), k -> new ArrayList<>()).add(entry)));
            plugin.registerTags(new PonderTagRegistrationHelper<ResourceLocation>(
                    (tag, component) -> TAGS.computeIfAbsent(tag, k -> new LinkedHashSet<>()).add(component)));
        }
    }

    public static Map<ResourceLocation, List<StoryBoardEntry<ResourceLocation>>> getStoryBoards() {
        return SCENES;
    }

    public static List<StoryBoardEntry<ResourceLocation>> getStoryBoards(ResourceLocation component) {
        return SCENES.getOrDefault(component, List.of());
    }
}
