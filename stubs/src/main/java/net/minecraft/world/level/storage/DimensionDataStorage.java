// Stand-in for the game's net.minecraft.world.level.storage.DimensionDataStorage: only what the mod and the stand-in host call.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** SavedData by name, stored as <dataDir>/<name>.json. */
public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            Path file = dataDir.resolve(name + ".json");
            try {
                // Deserializers here get a null provider, and so does save below, whereas the game
                // passes its registry lookup.
                d = Files.exists(file)
                        ? factory.deserializer().apply(CompoundTag.fromJson(Files.readString(file, StandardCharsets.UTF_8)), null)
                        : factory.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(name, d);
        }
        return (T) d;
    }

    /** Writes every dirty data and clears its dirty flag. */
    public void save() {
        cache.forEach((name, d) -> {
            if (!d.isDirty()) return;
            try {
                Files.createDirectories(dataDir);
                Files.writeString(dataDir.resolve(name + ".json"), d.save(new CompoundTag(), null).toJson(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // Throwing ends the loop and leaves later entries unsaved, whereas the game logs
                // the failure and goes on.
                throw new UncheckedIOException(e);
            }
            d.setDirty(false);
        });
    }
}
