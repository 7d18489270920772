// Stand-in for the game's net.minecraft.world.level.block.Mirror: only what the mod and the stand-in host call.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

/** A reflection: LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that turns the facing into its mirror image. */
    public Rotation getRotation(Direction facing) {
        Direction.Axis axis = facing.getAxis();
        if (this == LEFT_RIGHT && axis == Direction.Axis.Z) return Rotation.CLOCKWISE_180;
        if (this == FRONT_BACK && axis == Direction.Axis.X) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }
}
