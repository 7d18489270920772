// Stand-in for the game's net.minecraft.core.Holder: only what the mod and the stand-in host call.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** A registered entry, known by its key. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;

        public Reference(ResourceKey<T> key) {
            this.key = key;
        }

        public ResourceKey<T> key() { return key; }
    }
}
