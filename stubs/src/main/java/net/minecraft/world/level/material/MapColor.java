// Stand-in for the game's net.minecraft.world.level.material.MapColor: only what the mod and the stand-in host call.
package net.minecraft.world.level.material;

/** A block's colour on maps; only the constants are used. */
public final class MapColor {
    public static final MapColor COLOR_GREEN = new MapColor();
    public static final MapColor COLOR_RED = new MapColor();
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor COLOR_BROWN = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor();

    private MapColor() {
    }
}
