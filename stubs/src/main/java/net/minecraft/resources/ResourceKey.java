// Stand-in for the game's net.minecraft.resources.ResourceKey: only what the mod and the stand-in host call.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** An id inside a given registry. */
public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.withDefaultNamespace("root");

    private final ResourceLocation registry;
    private final ResourceLocation location;

    /**
     * Each call builds a new key, so equal keys are not ==. The game interns its keys, so equal
     * ids give one instance.
     */
    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation loc) {
        return new ResourceKey<>(registry.location, loc);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation loc) {
        return new ResourceKey<>(ROOT, loc);
    }

    public ResourceLocation location() { return location; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && registry.equals(k.registry) && location.equals(k.location);
    }

    @Override
    public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
