// Stand-in for Create's SimpleRegistry: a plain key-to-value map, and Multi for key-to-list.
package com.simibubi.create.api.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public final class SimpleRegistry<K, V> {
    private final Map<K, V> entries = new HashMap<>();

    private SimpleRegistry() {
    }

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    /**
     * A repeated key overwrites here; Create's registry rejects duplicates.
     */
    public void register(K key, V value) {
        entries.put(key, value);
    }

    @Nullable
    public V get(K key) {
        // Only explicit entries here; Create's also asks registered providers.
        return entries.get(key);
    }

    public static final class Multi<K, V> {
        private final Map<K, List<V>> entries = new HashMap<>();

        private Multi() {
        }

        public static <K, V> Multi<K, V> create() {
            return new Multi<>();
        }

        public void add(K key, V value) {
            entries.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        public List<V> get(K key) {
            return List.copyOf(entries.getOrDefault(key, List.of()));
        }
    }
}
