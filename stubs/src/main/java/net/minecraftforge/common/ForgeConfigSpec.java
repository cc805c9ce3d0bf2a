// Stand-in for Forge's ForgeConfigSpec: a built list of typed, commented values in TOML sections;
// correct(...) and acceptConfig(...) are what the stand-in ConfigTracker calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /**
     * Sets every missing value, value of the wrong type, out of range or not in its list to its
     * default (sections too), and puts the spec's comments on values and sections. Returns how
     * many values or sections were corrected; comments alone do not count, as in Forge.
     */
    public int correct(CommentedConfig config) {
        int corrected = 0;
        for (ConfigValue<?> value : values) {
            CommentedConfig section = config;
            for (String name : value.path.subList(0, value.path.size() - 1)) {
                Object sub = section.get(List.of(name));
                if (!(sub instanceof CommentedConfig)) {
                    sub = section.createSubConfig();
                    section.set(List.of(name), sub);
                    corrected++;
                }
                section = (CommentedConfig) sub;
            }
            List<String> key = List.of(value.path.get(value.path.size() - 1));
            if (value.converter.apply(section.get(key)) == null) {
                section.set(key, value.defaultValue);
                corrected++;
            }
            if (value.comment != null) {
                section.setComment(key, value.comment);
            }
        }
        sectionComments.forEach(config::setComment);
        return corrected;
    }

    /** Loads the values of a corrected config, so each get() answers from now on. */
    public void acceptConfig(CommentedConfig config) {
        for (ConfigValue<?> value : values) {
            value.load(config.get(value.path));
        }
    }

    /** Collects comments, sections and values in definition order, as Forge's builder does. */
    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        /** The comment for the next push or define; lines are joined with newlines. */
        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), takeComment(null), defaultValue));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(path(name), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), takeComment("Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> defineInList(String name, T defaultValue, Collection<? extends T> allowed) {
            List<T> allowedValues = List.copyOf(allowed);
            String line = "Allowed Values: " + allowedValues.stream().map(String::valueOf).collect(Collectors.joining(", "));
            return add(new ConfigValue<T>(path(name), takeComment(line), defaultValue,
                    raw -> raw != null && allowedValues.contains(raw) ? (T) raw : null));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        /** Takes the pending comment, with Forge's extra range / allowed-values line when given. */
        private String takeComment(String extraLine) {
            String comment = pendingComment;
            pendingComment = null;
            if (extraLine == null) {
                return comment;
            }
            return comment == null ? extraLine : comment + "\n" + extraLine;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** One value; get() throws IllegalStateException until its config file has been loaded. */
    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        /** The typed value of a raw TOML value, or null when that value is not acceptable. */
        private final Function<Object, T> converter;
        private volatile T value;

        private ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> converter) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.converter = converter;
        }

        public T get() {
            T current = value;
            if (current == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return current;
        }

        private void load(Object raw) {
            T converted = converter.apply(raw);
            value = converted == null ? defaultValue : converted;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    /** Accepts an Integer or a Long from TOML. */
    public static final class LongValue extends ConfigValue<Long> {
        private LongValue(List<String> path, String comment, long defaultValue, long min, long max) {
            super(path, comment, defaultValue, raw -> integral(raw, min, max));
        }
    }

    /** Accepts an Integer, or a Long within the int range, from TOML. */
    public static final class IntValue extends ConfigValue<Integer> {
        private IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, raw -> {
                Long v = integral(raw, min, max);
                return v == null ? null : v.intValue();
            });
        }
    }

    /** A whole TOML number within min..max, or null. */
    private static Long integral(Object raw, long min, long max) {
        if (!(raw instanceof Integer) && !(raw instanceof Long)) {
            return null;
        }
        long v = ((Number) raw).longValue();
        return v >= min && v <= max ? v : null;
    }
}
