// Stand-in for the loader's net.neoforged.neoforge.registries.DeferredHolder: only what the mod and the stand-in host call.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A registry entry declared ahead of registration; get() works once its DeferredRegister is registered. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry " + id + " is not registered yet");
        return value;
    }

    void bind(T value) {
        this.value = value;
    }
}
