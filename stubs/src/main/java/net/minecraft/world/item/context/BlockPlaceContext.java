// Stand-in for the game's net.minecraft.world.item.context.BlockPlaceContext: only what the mod and the stand-in host call.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

/** Who places a block, where, and which horizontal way they face. */
public class BlockPlaceContext {
    private final Player player;
    private final BlockPos pos;
    private final Direction horizontalDirection;

    public BlockPlaceContext(Player player, BlockPos pos, Direction horizontalDirection) {
        this.player = player;
        this.pos = pos;
        this.horizontalDirection = horizontalDirection;
    }

    public Direction getHorizontalDirection() {
        return horizontalDirection;
    }

    public Player getPlayer() {
        return player;
    }
}
