// Stand-in for the game's net.minecraft.world.item.component.Unbreakable: only what the mod and the stand-in host call.
package net.minecraft.world.item.component;

/** Marks an item stack as never wearing out. */
public record Unbreakable(boolean showInTooltip) {
}
