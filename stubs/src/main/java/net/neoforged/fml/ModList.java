// Stand-in for the loader's net.neoforged.fml.ModList: only what the mod and the stand-in host call.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

/** The mods present: every META-INF/neoforge.mods.toml on the class path. */
public final class ModList {
    static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private final Set<String> ids = new HashSet<>();

    private ModList() {
        try {
            for (URL url : ModLoader.resources(MODS_TOML)) ids.addAll(modIds(url));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list " + MODS_TOML, e);
        }
    }

    /** Reads the class path afresh on each call. */
    public static ModList get() {
        return new ModList();
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }

    /** The modId of every [[mods]] entry of one mods.toml. */
    static List<String> modIds(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            List<Config> mods = TomlFormat.instance().createParser().parse(in).get("mods");
            return mods == null ? List.of() : mods.stream().map(m -> m.<String>get("modId")).toList();
        }
    }
}
