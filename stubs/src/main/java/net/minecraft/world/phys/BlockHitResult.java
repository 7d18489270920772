// Stand-in for the game's net.minecraft.world.phys.BlockHitResult: only what the mod and the stand-in host call.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Where a player's click hit a block. */
public class BlockHitResult {
    private final Vec3 location;
    private final Direction direction;
    private final BlockPos pos;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        this.location = location;
        this.direction = direction;
        this.pos = pos;
        this.inside = inside;
    }

    public BlockPos getBlockPos() { return pos; }
}
