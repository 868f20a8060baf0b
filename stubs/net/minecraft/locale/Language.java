// Stand-in for Minecraft's Language: the mod's en_us translations, read from the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    /**
     * Only this one file is read, so keys it lacks, vanilla ones included, come back as the key
     * itself; the game also loads Minecraft's own en_us.json.
     */
    private static final Language INSTANCE = load("assets/powerjukebox/lang/en_us.json");
    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    private static Language load(String path) {
        Map<String, String> table = new HashMap<>();
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Language(table);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }
}
