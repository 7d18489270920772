// Stand-in for the loader itself (no such class in the loader's API): finds the mods on the class path and starts them.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Loads every mod found on the class path, as the loader does at game start. */
public final class ModLoader {

    private ModLoader() {}

    /**
     * Finds the @Mod classes of every class-path root holding a mods.toml, constructs those meant
     * for this side with a fresh mod bus, loads their registered configs from gameDir/config and
     * posts RegisterPayloadHandlersEvent on the mod bus. Returns the container of the (last) mod.
     */
    public static ModContainer load(Path gameDir, boolean client) {
        ClassLoader loader = loader();
        Dist side = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        Map<String, List<Class<?>>> entries = new TreeMap<>();
        try {
            for (URL toml : resources(ModList.MODS_TOML)) {
                for (String name : classNames(toml)) {
                    Class<?> c;
                    try {
                        c = Class.forName(name, false, loader);
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod != null) entries.computeIfAbsent(mod.value(), k -> new ArrayList<>()).add(c);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the class path for mods", e);
        }
        ModContainer result = null;
        for (Map.Entry<String, List<Class<?>>> e : entries.entrySet()) {
            ModContainer container = new ModContainer(e.getKey());
            IEventBus bus = BusBuilder.builder().build();
            for (Class<?> c : e.getValue()) {
                if (Arrays.asList(c.getAnnotation(Mod.class).dist()).contains(side)) construct(c, bus, container);
            }
            container.configs.forEach((type, spec) -> spec.load(gameDir.resolve("config")
                    .resolve(container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml")));
            bus.post(new RegisterPayloadHandlersEvent());
            result = container;
        }
        return result;
    }

    /** Every copy of a class-path resource, without duplicates. */
    static List<URL> resources(String name) throws IOException {
        return new ArrayList<>(new LinkedHashSet<>(Collections.list(loader().getResources(name))));
    }

    private static ClassLoader loader() {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        return l != null ? l : ModLoader.class.getClassLoader();
    }

    /** The classes of the root (directory or jar) a mods.toml resource lies in, sorted by name. */
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        if (toml.getProtocol().equals("jar")) {
            URL jar = ((JarURLConnection) toml.openConnection()).getJarFileURL();
            try (FileSystem fs = FileSystems.newFileSystem(Path.of(jar.toURI()))) {
                return classNames(fs.getPath("/"));
            }
        }
        return classNames(Path.of(toml.toURI()).getParent().getParent());
    }

    private static List<String> classNames(Path root) throws IOException {
        String sep = root.getFileSystem().getSeparator();
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("-")) // skips module-info, package-info, META-INF
                    .map(n -> n.substring(0, n.length() - ".class".length()).replace(sep, "."))
                    .sorted().toList();
        }
    }

    /** Calls the public constructor whose parameters are all IEventBus or ModContainer (most parameters first). */
    private static void construct(Class<?> c, IEventBus bus, ModContainer container) {
        Constructor<?>[] ctors = c.getConstructors();
        Arrays.sort(ctors, Comparator.comparingInt(k -> -k.getParameterCount()));
        for (Constructor<?> k : ctors) {
            Class<?>[] types = k.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean ok = true;
            for (int i = 0; i < types.length && ok; i++) {
                if (types[i] == IEventBus.class) args[i] = bus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else ok = false;
            }
            if (!ok) continue;
            try {
                k.newInstance(args);
                return;
            } catch (InvocationTargetException ex) {
                throw new IllegalStateException("Failed to construct mod class " + c.getName(), ex.getCause());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Failed to construct mod class " + c.getName(), ex);
            }
        }
        throw new IllegalStateException("Mod class " + c.getName() + " has no constructor taking IEventBus and/or ModContainer");
    }
}
