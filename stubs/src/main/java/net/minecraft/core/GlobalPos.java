// Stand-in for the game's net.minecraft.core.GlobalPos: only what the mod and the stand-in host call.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A block position in a given dimension; value equality. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    public static GlobalPos of(ResourceKey<Level> dim, BlockPos pos) {
        return new GlobalPos(dim, pos);
    }
}
