// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults and ranges, no file behind them.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    // Host: every value of this spec, in definition order.
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, Boolean.class, null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue, Integer.class, new Range<>(min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), name, defaultValue, Double.class, new Range<>(min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(), name, defaultValue, defaultValue.getDeclaringClass(), null);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <T, C extends ConfigValue<T>> C add(C value, String name, T defaultValue, Class<?> type, Range<?> range) {
            List<String> valuePath = new ArrayList<>(path);
            valuePath.add(name);
            ConfigValue<T> configValue = value;
            configValue.path = List.copyOf(valuePath);
            configValue.defaultValue = defaultValue;
            configValue.spec = new ValueSpec(type, range, comment);
            comment = "";
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private List<String> path;
        private T defaultValue;
        private T value;
        private ValueSpec spec;

        @Override
        public T get() {
            // Before any set this gives the default, whereas NeoForge's get throws if the config
            // has not been loaded yet.
            return value != null ? value : defaultValue;
        }

        public void set(T value) {
            // Keeps the value in memory only; NeoForge writes it into the loaded config.
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public ValueSpec getSpec() {
            return spec;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
    }

    public static final class IntValue extends ConfigValue<Integer> {
    }

    public static final class DoubleValue extends ConfigValue<Double> {
    }

    public static final class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
    }

    public static final class ValueSpec {
        private final Class<?> type;
        private final Range<?> range;
        private final String comment;

        private ValueSpec(Class<?> type, Range<?> range, String comment) {
            this.type = type;
            this.range = range;
            this.comment = comment;
        }

        // What the game checks before accepting a value from the file: right type and inside the range.
        public boolean test(Object value) {
            return type.isInstance(value) && (range == null || range.test(value));
        }

        public Range<?> getRange() {
            return range;
        }
    }

    public static final class Range<V extends Comparable<? super V>> {
        private final V min;
        private final V max;

        private Range(V min, V max) {
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @SuppressWarnings("unchecked")
        public boolean test(Object value) {
            return min.getClass().isInstance(value) && min.compareTo((V) value) <= 0 && max.compareTo((V) value) >= 0;
        }
    }
}
