// Stand-in for the loader's net.neoforged.neoforge.common.ModConfigSpec: only what the mod and the stand-in host call.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A config schema: typed values with defaults, kept in sections, read from and written to a TOML file. */
public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
    }

    /**
     * Unlike the real ModConfigSpec, whose getValues() returns an UnmodifiableConfig tree keyed by
     * section and key name, this stub returns a flat immutable list in the order the values were
     * defined.
     */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Reads every value from the file. Missing, wrongly typed, out-of-range or invalid values fall
     * back to their default (invalid ones with a warning); the file is then rewritten complete.
     * A missing file is written with all defaults.
     */
    public void load(Path file) {
        // The real class has no public load(Path); the loader reads and corrects the TOML file
        // itself. In this stub the caller must invoke load to read the file and fill in each
        // value.
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                read = TomlFormat.instance().createParser().parse(in);
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Config file {} could not be read, using defaults: {}", file, e.toString());
                for (ConfigValue<?> v : values) v.value = null;
                return;
            }
        }
        boolean rewrite = read == null;
        for (ConfigValue<?> v : values) {
            Object raw = read == null ? null : read.get(v.path);
            v.read(raw);
            if (raw != null && v.value == null) {
                LOGGER.warn("Config value {} in {} is invalid ({}), using the default {}",
                        String.join(".", v.path), file, raw, v.def);
            }
            if (v.value == null) rewrite = true;
        }
        if (rewrite) write(file);
    }

    private void write(Path file) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            for (int i = 1; i < v.path.size(); i++) {
                List<String> section = v.path.subList(0, i);
                if (!out.contains(section)) {
                    out.set(section, TomlFormat.newConfig(LinkedHashMap::new));
                    String c = sectionComments.get(section);
                    if (c != null) out.setComment(section, c);
                }
            }
            Object value = v.get();
            out.set(v.path, value instanceof Enum<?> e ? e.name() : value);
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Config file {} could not be written: {}", file, e.toString());
        }
    }

    /** Defines the values, section by section; comment(...) applies to the next push or define. */
    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder() {}

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) sectionComments.put(List.copyOf(section), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            section.remove(section.size() - 1);
            return this;
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(min, max), key, def, "Range: " + min + " ~ " + max);
        }

        public LongValue defineInRange(String key, long def, long min, long max) {
            return add(new LongValue(min, max), key, def, "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(min, max), key, def, "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String key, V def) {
            String allowed = Arrays.stream(def.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(def.getDeclaringClass()), key, def, "Allowed Values: " + allowed);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String key, T def, Predicate<Object> validator) {
            return add(new ConfigValue<T>(o -> validator.test(o) ? (T) o : null), key, def, null);
        }

        public <T> ConfigValue<T> define(String key, T def) {
            return define(key, def, o -> def.getClass().isInstance(o));
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(), key, def, null);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, Map.copyOf(sectionComments));
        }

        private <T, V extends ConfigValue<T>> V add(V v, String key, T def, String extra) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            v.path = List.copyOf(path);
            v.def = def;
            v.comment = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            values.add(v);
            return v;
        }
    }

    /** One config entry; get() is its default until the spec is loaded from a file. */
    public static class ConfigValue<T> {
        private final Function<Object, T> converter;
        List<String> path;
        T def;
        String comment;
        volatile T value;

        ConfigValue(Function<Object, T> converter) {
            this.converter = converter;
        }

        public T get() {
            T v = value;
            return v != null ? v : def;
        }

        /** The section names then the key, e.g. [blackjack, minBet]. */
        public List<String> getPath() {
            return path;
        }

        /** Takes the file's raw value converted to this value's type; null (the default) when missing, wrong or invalid. */
        void read(Object raw) {
            try {
                value = raw == null ? null : converter.apply(raw);
            } catch (RuntimeException e) {
                value = null;
            }
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int min, int max) {
            super(o -> o instanceof Integer || o instanceof Long
                    ? (((Number) o).longValue() >= min && ((Number) o).longValue() <= max ? ((Number) o).intValue() : null)
                    : null);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long min, long max) {
            super(o -> o instanceof Integer || o instanceof Long
                    ? (((Number) o).longValue() >= min && ((Number) o).longValue() <= max ? ((Number) o).longValue() : null)
                    : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double min, double max) {
            super(o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue() {
            super(o -> o instanceof Boolean b ? b : null);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(Class<T> type) {
            super(o -> type.isInstance(o) ? type.cast(o) : o instanceof String s ? Enum.valueOf(type, s) : null);
        }
    }
}
