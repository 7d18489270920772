// Stand-in for the game's net.minecraft.core.component.DataComponents: only what the mod and the stand-in host call.
package net.minecraft.core.component;

import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.Unbreakable;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>();
    public static final DataComponentType<Unbreakable> UNBREAKABLE = new DataComponentType<>();
}
