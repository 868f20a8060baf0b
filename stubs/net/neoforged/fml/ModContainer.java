// Stand-in for FML's ModContainer: a loaded mod's id and the config specs it registered.
package net.neoforged.fml;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public final class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    // No file behind it: the spec's values stay at their defaults until set.
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        if (configs.putIfAbsent(type, spec) != null) {
            throw new IllegalStateException(modId + " already registered a " + type + " config");
        }
    }

    public Map<ModConfig.Type, IConfigSpec> getConfigs() {
        return Collections.unmodifiableMap(configs);
    }
}
