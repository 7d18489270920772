// Stand-in for the game's net.minecraft.core.Direction: only what the mod and the stand-in host call.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }

    public int getStepZ() { return stepZ; }

    public Direction getOpposite() {
        switch (this) {
            case DOWN: return UP;
            case UP: return DOWN;
            case NORTH: return SOUTH;
            case SOUTH: return NORTH;
            case WEST: return EAST;
            default: return WEST;
        }
    }

    /** The horizontal neighbour 90 degrees clockwise seen from above: N -> E -> S -> W. */
    public Direction getClockWise() {
        switch (this) {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("No clockwise direction for " + this);
        }
    }

    /** Yaw facing this way: SOUTH 0, WEST 90, NORTH 180, EAST 270 (0 for UP/DOWN). */
    public float toYRot() {
        switch (this) {
            case WEST: return 90;
            case NORTH: return 180;
            case EAST: return 270;
            default: return 0;
        }
    }

    /** The horizontal direction closest to a yaw in degrees. */
    public static Direction fromYRot(double yaw) {
        int i = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[i];
    }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public static Direction byName(String name) {
        for (Direction d : values()) {
            if (d.getName().equals(name)) return d;
        }
        return null;
    }

    public Axis getAxis() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public enum Axis { X, Y, Z }
}
