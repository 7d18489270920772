// Stand-in for the game's net.minecraft.world.item.Items: only what the mod and the stand-in host call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** The game's own items, registered into BuiltInRegistries.ITEM as minecraft:<name>. */
public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item EMERALD = register("emerald", new Item());
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item());
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE));
    public static final Item LEATHER_HORSE_ARMOR = register("leather_horse_armor", unstackable());
    public static final Item LEATHER_HELMET = register("leather_helmet", unstackable());
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", unstackable());

    private Items() {
    }

    /**
     * Plain items with a stack limit of one; in the game, armour items have their own item
     * classes.
     */
    private static Item unstackable() {
        return new Item() {
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        };
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
