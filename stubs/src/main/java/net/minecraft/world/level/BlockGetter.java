// Stand-in for the game's net.minecraft.world.level.BlockGetter: only what the mod and the stand-in host call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Something blocks can be read from. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);
}
