// Stand-in for the loader's net.neoforged.neoforge.registries.DeferredItem: only what the mod and the stand-in host call.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** A deferred item entry. */
public class DeferredItem<I extends Item> extends DeferredHolder<Item, I> {
    DeferredItem(ResourceLocation id) {
        super(id);
    }
}
