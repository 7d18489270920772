// Stand-in for the game's net.minecraft.world.level.ItemLike: only what the mod and the stand-in host call.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (an item, or a block through its block item). */
public interface ItemLike {
    Item asItem();
}
