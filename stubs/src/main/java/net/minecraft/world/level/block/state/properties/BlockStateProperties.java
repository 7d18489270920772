// Stand-in for the game's net.minecraft.world.level.block.state.properties.BlockStateProperties: only what the mod and the stand-in host call.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

/** Shared property instances. */
public final class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING =
            new DirectionProperty("facing", List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));

    private BlockStateProperties() {
    }
}
