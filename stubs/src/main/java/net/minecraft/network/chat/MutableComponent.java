// Stand-in for the game's net.minecraft.network.chat.MutableComponent: only what the mod and the stand-in host call.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A literal text or a translation key resolved against the en_us.json files on the class path. */
public class MutableComponent implements Component {
    private static final Map<String, JsonObject> LANG = new ConcurrentHashMap<>();

    private final String text;
    private final String key;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override
    public String getString() {
        if (text != null) return text;
        // Each dot-separated part of the key is tried as a namespace, and that namespace's
        // en_us.json files are read from the class path; the game looks keys up in its loaded
        // language instead.
        for (String ns : key.split("\\.")) {
            JsonElement v = LANG.computeIfAbsent(ns, MutableComponent::loadLang).get(key);
            if (v != null) return v.getAsString();
        }
        return key;
    }

    /** Merges every assets/<ns>/lang/en_us.json on the class path. */
    private static JsonObject loadLang(String ns) {
        JsonObject all = new JsonObject();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = MutableComponent.class.getClassLoader();
        try {
            Enumeration<URL> urls = cl.getResources("assets/" + ns + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(r).getAsJsonObject().entrySet().forEach(e -> all.add(e.getKey(), e.getValue()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return all;
    }
}
