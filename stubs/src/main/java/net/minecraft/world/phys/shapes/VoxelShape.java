// Stand-in for the game's net.minecraft.world.phys.shapes.VoxelShape: only what the mod and the stand-in host call.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

/** A single box in block units (0..1 for a full block), or nothing. */
public final class VoxelShape {
    private final boolean empty;
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    VoxelShape(boolean empty, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.empty = empty;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public boolean isEmpty() {
        return empty;
    }

    /** The far face along the axis, in block units (0 for an empty shape). */
    public double max(Direction.Axis axis) {
        if (empty) return 0;
        return switch (axis) {
            case X -> maxX;
            case Y -> maxY;
            case Z -> maxZ;
        };
    }

    @Override
    public String toString() {
        return empty ? "VoxelShape[empty]"
                : "VoxelShape[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
