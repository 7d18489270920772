// Stand-in for the game's net.minecraft.resources.ResourceLocation: only what the mod and the stand-in host call.
package net.minecraft.resources;

/** An id "namespace:path". */
public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String ns, String path) {
        // An invalid id throws IllegalArgumentException here. The game throws its
        // ResourceLocationException instead, which is a RuntimeException but not an
        // IllegalArgumentException.
        if (!validNamespace(ns) || !validPath(path)) throw new IllegalArgumentException("Invalid id " + ns + ":" + path);
        return new ResourceLocation(ns, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    /** Parses "ns:path" or "path" (namespace minecraft); null when invalid. */
    public static ResourceLocation tryParse(String s) {
        if (s == null) return null;
        int colon = s.indexOf(':');
        String ns = colon < 0 ? "minecraft" : s.substring(0, colon);
        String path = colon < 0 ? s : s.substring(colon + 1);
        if (ns.isEmpty()) ns = "minecraft";
        return validNamespace(ns) && validPath(path) ? new ResourceLocation(ns, path) : null;
    }

    private static boolean validNamespace(String ns) {
        return ns.chars().allMatch(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-');
    }

    private static boolean validPath(String p) {
        return p.chars().allMatch(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || c == '/');
    }

    public String getNamespace() { return namespace; }

    public String getPath() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
