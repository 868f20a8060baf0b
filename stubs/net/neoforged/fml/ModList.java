// Stand-in for FML's ModList: the ids of the mods present in this run.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void markLoaded(String modId) {
        loaded.add(modId);
    }

    // Lets a test run without an optional mod after another test added it.
    public void markUnloaded(String modId) {
        loaded.remove(modId);
    }
}
