// Stand-in for the loader's net.neoforged.neoforge.registries.DeferredBlock: only what the mod and the stand-in host call.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** A deferred block entry. */
public class DeferredBlock<B extends Block> extends DeferredHolder<Block, B> {
    DeferredBlock(ResourceLocation id) {
        super(id);
    }
}
