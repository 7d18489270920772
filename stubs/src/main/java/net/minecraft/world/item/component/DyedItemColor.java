// Stand-in for the game's net.minecraft.world.item.component.DyedItemColor: only what the mod and the stand-in host call.
package net.minecraft.world.item.component;

/** Dye colour of leather armour. */
public record DyedItemColor(int rgb, boolean showInTooltip) {
}
