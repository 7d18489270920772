// Stand-in for the game's net.minecraft.nbt.CompoundTag: only what the mod and the stand-in host call.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values: String, Integer, Long, Boolean, or a Tag (CompoundTag / ListTag). */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String v) { values.put(key, v); }

    public void putLong(String key, long v) { values.put(key, v); }

    public void putInt(String key, int v) { values.put(key, v); }

    /**
     * Stored as a Boolean here; the game stores a byte tag holding 1 or 0.
     */
    public void putBoolean(String key, boolean v) { values.put(key, v); }

    /** Returns the previous Tag under key, or null. */
    public Tag put(String key, Tag value) {
        Object old = values.put(key, value);
        return old instanceof Tag t ? t : null;
    }

    public boolean contains(String key) { return values.containsKey(key); }

    public java.util.Set<String> getAllKeys() { return values.keySet(); }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        if (v instanceof Boolean b) return b;
        return v instanceof Number n && n.longValue() != 0;
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key, or an empty list. The element type argument is not checked. */
    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag l ? l : new ListTag();
    }

    // ----- JSON: every value is written as {"type": kind, "value": v} -----

    public String toJson() {
        // The game has no JSON form for tags; it saves NBT in binary or as SNBT text.
        return encodeCompound(this).toString();
    }

    public static CompoundTag fromJson(String json) {
        return decodeCompound(JsonParser.parseString(json).getAsJsonObject());
    }

    private static JsonObject encodeCompound(CompoundTag tag) {
        JsonObject o = new JsonObject();
        tag.values.forEach((k, v) -> o.add(k, encode(v)));
        return o;
    }

    private static JsonObject encode(Object v) {
        JsonObject e = new JsonObject();
        if (v instanceof String s) {
            e.addProperty("type", "string");
            e.addProperty("value", s);
        } else if (v instanceof Integer i) {
            e.addProperty("type", "int");
            e.addProperty("value", i);
        } else if (v instanceof Long l) {
            e.addProperty("type", "long");
            e.addProperty("value", l);
        } else if (v instanceof Boolean b) {
            e.addProperty("type", "boolean");
            e.addProperty("value", b);
        } else if (v instanceof CompoundTag c) {
            e.addProperty("type", "compound");
            e.add("value", encodeCompound(c));
        } else if (v instanceof ListTag l) {
            JsonArray a = new JsonArray();
            for (Tag t : l.tags) a.add(encode(t));
            e.addProperty("type", "list");
            e.add("value", a);
        } else {
            // Only these six kinds exist in this stub; the game's NBT also has byte, short, float,
            // double and array tags.
            throw new IllegalArgumentException("Cannot write " + v);
        }
        return e;
    }

    private static CompoundTag decodeCompound(JsonObject o) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            tag.values.put(en.getKey(), decode(en.getValue().getAsJsonObject()));
        }
        return tag;
    }

    private static Object decode(JsonObject e) {
        JsonElement v = e.get("value");
        String type = e.get("type").getAsString();
        switch (type) {
            case "string": return v.getAsString();
            case "int": return v.getAsInt();
            case "long": return v.getAsLong();
            case "boolean": return v.getAsBoolean();
            case "compound": return decodeCompound(v.getAsJsonObject());
            case "list": {
                ListTag l = new ListTag();
                for (JsonElement el : v.getAsJsonArray()) l.add((Tag) decode(el.getAsJsonObject()));
                return l;
            }
            default: throw new IllegalArgumentException("Unknown tag type " + type);
        }
    }
}
