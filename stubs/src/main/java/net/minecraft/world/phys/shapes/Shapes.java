// Stand-in for the game's net.minecraft.world.phys.shapes.Shapes: only what the mod and the stand-in host call.
package net.minecraft.world.phys.shapes;

/** Shape factories. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(true, 0, 0, 0, 0, 0, 0);
    private static final VoxelShape BLOCK = new VoxelShape(false, 0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units (used by Block.box). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x2 <= x1 || y2 <= y1 || z2 <= z1) return EMPTY;
        return new VoxelShape(false, x1, y1, z1, x2, y2, z2);
    }
}
