// Stand-in for FML's mod loading: finds the mods beside neoforge.mods.toml, constructs their @Mod classes and posts the loading events in the game's order.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^modId\\s*=\\s*\"([^\"]+)\"");
    private static final Set<Dist> LOADED = EnumSet.noneOf(Dist.class);
    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static final List<Class<?>> MOD_CLASSES = new ArrayList<>();
    private static final Set<Class<?>> CONSTRUCTED = new HashSet<>();

    private ModLoader() {
    }

    // The first call loads the mods for that dist; a later call for the other dist adds only its own classes and events.
    public static synchronized void load(Dist dist) {
        // The game loads a single dist per process; here CLIENT may follow DEDICATED_SERVER or the
        // reverse, and a repeated dist is a no-op.
        if (!LOADED.add(dist)) {
            return;
        }
        boolean first = LOADED.size() == 1;
        if (first) {
            scan();
        }
        for (Class<?> type : MOD_CLASSES) {
            Mod mod = type.getAnnotation(Mod.class);
            if (Arrays.asList(mod.dist()).contains(dist) && CONSTRUCTED.add(type)) {
                construct(type, mod.value(), dist);
            }
        }
        if (first) {
            // Registries added by DeferredRegisters come after the built-in ones, so this walks a growing list.
            for (int index = 0; ; index++) {
                List<Registry<?>> registries = new ArrayList<>();
                BuiltInRegistries.REGISTRY.forEach(registries::add);
                if (index >= registries.size()) {
                    break;
                }
                post(new RegisterEvent(registries.get(index)));
            }
            post(new FMLCommonSetupEvent()).runWork();
            post(new RegisterPayloadHandlersEvent());
        }
        if (dist == Dist.CLIENT) {
            post(new FMLClientSetupEvent()).runWork();
            post(new RegisterMenuScreensEvent());
            post(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    public static ModContainer getContainer(String modId) {
        return CONTAINERS.get(modId);
    }

    private static <E extends Event> E post(E event) {
        BUSES.values().forEach(bus -> bus.post(event));
        return event;
    }

    private static void scan() {
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources(MODS_TOML))) {
                try (InputStream in = toml.openStream()) {
                    modIds(new String(in.readAllBytes(), StandardCharsets.UTF_8)).forEach(id -> {
                        ModList.get().markLoaded(id);
                        CONTAINERS.computeIfAbsent(id, ModContainer::new);
                    });
                }
                for (String name : classNames(toml)) {
                    try {
                        // Each class is loaded without running its static initialisers, just to
                        // read @Mod, where the game reads annotations from scanned class files
                        // without loading them.
                        Class<?> type = Class.forName(name, false, loader);
                        if (type.isAnnotationPresent(Mod.class)) {
                            MOD_CLASSES.add(type);
                        }
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // A class that cannot be loaded cannot be a mod entry point either.
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not scan for mods", e);
        }
        // These four ids count as present even when no mods file names them.
        List.of("minecraft", "neoforge", "create", "ponder").forEach(ModList.get()::markLoaded);
        // Classes for every dist are constructed before the ones for one dist only, as common code runs first.
        MOD_CLASSES.sort(Comparator.<Class<?>>comparingInt(type -> -type.getAnnotation(Mod.class).dist().length)
                .thenComparing(Class::getName));
    }

    // Only the ids in [[mods]] sections, not the ids of dependencies.
    private static List<String> modIds(String toml) {
        List<String> ids = new ArrayList<>();
        String section = "";
        // Only a double-quoted modId at the start of a trimmed line inside [[mods]] is picked up,
        // where the game parses the file as full TOML.
        for (String line : toml.split("\\R")) {
            line = line.trim();
            Matcher matcher = MOD_ID.matcher(line);
            if (line.startsWith("[")) {
                section = line;
            } else if (section.equals("[[mods]]") && matcher.find()) {
                ids.add(matcher.group(1));
            }
        }
        return ids;
    }

    private static List<String> classNames(URL toml) throws IOException {
        String url = toml.toString();
        Stream<String> files;
        if (url.startsWith("jar:")) {
            try (JarFile jar = new JarFile(Path.of(URI.create(url.substring(4, url.indexOf("!/")))).toFile())) {
                files = jar.stream().map(ZipEntry::getName).toList().stream();
            }
        } else {
            Path root = Path.of(URI.create(url.substring(0, url.length() - MODS_TOML.length())));
            try (Stream<Path> paths = Files.walk(root)) {
                files = paths.map(path -> root.relativize(path).toString().replace('\\', '/')).toList().stream();
            }
        }
        // module-info and package-info are skipped by the '-'.
        return files.filter(name -> name.endsWith(".class") && !name.contains("-"))
                .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                .toList();
    }

    private static void construct(Class<?> type, String modId, Dist dist) {
        ModList.get().markLoaded(modId);
        IEventBus bus = BUSES.computeIfAbsent(modId, id -> BusBuilder.builder().build());
        ModContainer container = CONTAINERS.computeIfAbsent(modId, ModContainer::new);
        // Takes the first declared constructor of any visibility, whereas the game demands exactly
        // one public constructor; FMLModContainer is also not offered as an argument below.
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(parameter -> {
            if (parameter == IEventBus.class) {
                return bus;
            } else if (parameter == ModContainer.class) {
                return container;
            } else if (parameter == Dist.class) {
                return dist;
            }
            throw new IllegalStateException(type.getName() + " asks for an unsupported " + parameter.getName());
        }).toArray();
        try {
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + type.getName(), e);
        }
    }
}
