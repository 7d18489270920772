// Stand-in for the game's net.minecraft.core.component.DataComponentType: only what the mod and the stand-in host call.
package net.minecraft.core.component;

/** Key of a typed item-stack component; compared by identity. */
public final class DataComponentType<T> {
    DataComponentType() {}
}
